/**
 * A tree node whose children form a doubly linked list. Show, hide and update visit children from
 * firstChild along nextSibling.
 */
public abstract class ScreenNode
{

    public abstract boolean isEnabled();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getX();

    public abstract int getY();

    public abstract void setX(int x);

    public abstract void setY(int y);
    /*
     * tree links
     */
    public ScreenNode parent = null;
    public ScreenNode nextSibling = null;
    public ScreenNode prevSibling = null;
    public ScreenNode firstChild = null;
    public ScreenNode lastChild = null;
    /* end tree links */

    /*
     * action of this object when showing
     */
    public void show(Item screen)
    {
        // Resets the shared forward flag, so the next focus search starts by going downward.
        forward = true;
        if (screen != null)
        {
            // Called once for every enabled node visited. A root with two enabled children calls
            // screen.show three times.
            screen.show();
        }
        // A disabled child is skipped together with its whole subtree.
        for (ScreenNode child = firstChild; child != null; child = child.nextSibling)
        {
            if (child.isEnabled())
            {
                child.show(screen);
            }
        }
    }

    public void hide(Item screen)
    {
        if (screen != null)
        {
            screen.hide();
        }

        for (ScreenNode child = firstChild; child != null; child = child.nextSibling)
        {
            if (child.isEnabled())
            {
                child.hide(screen);
            }
        }
    }

    public void update()
    {
        for (ScreenNode child = firstChild; child != null; child = child.nextSibling)
        {
            if (child.isEnabled())
            {
                child.update();
            }
        }
    }

    /*
     * methods for tree creation
     */
    public final void addChild(ScreenNode child)
    {
        /* Sets this screen and the given screen as each others parent/child.
        If there is a current child, updates the link between the
        current child and the new screen object */
        if (this.firstChild == null)
        {
            /* no children so far */
            child.parent = this;
            // New children are prepended, so the newest is visited first. lastChild stays the
            // first child added, which is the true end of the list.
            child.prevSibling = null;
            child.nextSibling = null;
            this.firstChild = child;
            this.lastChild = child;
        } else
        {
            child.parent = this;
            child.prevSibling = null;
            child.nextSibling = this.firstChild;

            /* link current first child to the newChild "<-" */
            ((ScreenNode) this.firstChild).prevSibling = child;

            this.firstChild = child;
        }
    }

    public final void removeChildren()
    {
        // Only this node's ends are cleared; the former children keep their parent and sibling
        // links.
        this.firstChild =
                this.lastChild = null;
    }
    /* end tree creation methods */
    private static boolean forward = true;
    private static ScreenNode focused = null;


    public final Widget focusNext()
    {
        // Marks the start node, so the search returns null once it wraps around back to it.
        focused = this;
        return findNext(true);
    }

    // returns the first selectable widget or null
    // if the tree has to be searched again
    public final Widget findNext(boolean enteredNode)
    {

        /* chk if we have already checked this node */
        if ((focused == this) && (!enteredNode))
        {
            // Back at the start after a full cycle: no ready widget was found.
            return null;
        }

        if (forward)
        {
            if (this instanceof Widget)
            {
                // A widget that already has focus is deselected and skipped; the first unfocused,
                // ready widget wins.
                if (!((Widget) this).hasFocus && ((Widget) this).isTargetReady())
                {
                    ((Widget) this).select();
                    return ((Widget) this);
                } else
                {
                    ((Widget) this).deselect();
                }
            }

            /* search next sub-tree */
            if (firstChild != null)
            {
                return firstChild.findNext(false);
            } else if (nextSibling != null)
            {
                return nextSibling.findNext(false);
            } else if (parent != null)
            {
                /* we are at the end of this current tree
                thus we have to search for the end of the
                tree from which we started the search */
                forward = false;
                // Going up with forward false means the parent is not tested again; only its next
                // sibling is sought.
                return parent.findNext(false);
            } else
            {
                return null;
            }
        } else
        {
            if (parent == null)
            {
                /* reset the forward flag
                then search the next item again.*/
                forward = true;

                // At the root while climbing: the search turns forward again and restarts at the
                // top, which wraps the search.
                return findNext(false);
            }

            if (nextSibling == null)
            {
                return parent.findNext(false);
            } else
            {
                forward = true;
                return nextSibling.findNext(false);
            }

        }



    }

    // returns the previous selectable widget or null
    // if the tree has to be searched again
    public final Widget focusPrevious()
    {
        // The mirror of focusNext using lastChild and prevSibling. A node is still tested before
        // its children, so the order is not the exact reverse of focusNext.
        focused = this;
        return findPrevious(true);

    }

    // returns the previous selectable widget or null
    // if the tree has to be searched again
    public final Widget findPrevious(boolean enteredNode)
    {

        if ((focused == this) && (!enteredNode))
        {
            return null;
        }
        if (forward)
        {

            if (this instanceof Widget)
            {
                if (!((Widget) this).hasFocus && ((Widget) this).isTargetReady())
                {
                    ((Widget) this).select();
                    return ((Widget) this);
                } else
                {
                    ((Widget) this).deselect();
                }
            }
            if (lastChild != null)
            {
                return lastChild.findPrevious(false);
            } else if (prevSibling != null)
            {
                return prevSibling.findPrevious(false);
            } else if (parent != null)
            {
                forward = false;
                return parent.findPrevious(false);
            } else
            {
                return null;
            }
        } else
        {
            if (parent == null)
            {
                /* reset the forward flag
                then search the previous item again.*/
                forward = true;

                return findPrevious(false);
            }

            if (prevSibling == null)
            {
                return parent.findPrevious(false);
            } else
            {
                forward = true;
                return prevSibling.findPrevious(false);
            }

        }

    }
}
