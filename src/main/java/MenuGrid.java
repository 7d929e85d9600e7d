/*
 * Lays out its enabled children for one of three arrangements chosen by MenuSequence.textAlign and
 * animates them sliding in and out. It also draws a rounded highlight box that eases toward the
 * focused Widget. show places the children at their final spots, sets step to the total height and
 * starts the slide-in. Each update then halves step until zero, after which the grid is idle. hide
 * sets step to 1, and update doubles it each frame until it passes the total height; only then is
 * the listener's hide called. The highlight is retargeted at the start of every update.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuGrid extends ScreenNode
{
    /**
     * Bounds passed to the constructor. show derives the layout origin from them according to
     * MenuSequence.textAlign.
     */
    private int left;
    private int top;
    /**
     * Fixed width reported by getWidth. The right field itself is used by the right-hand layout.
     */
    private int baseRight;
    /**
     * Sum of the enabled children's heights after show (until then it holds bottom). It is also
     * the first slide-in step and the limit for sliding out.
     */
    private int extent;
    private int right;
    private int bottom;
    /**
     * start and position form the layout origin exposed through getX and getY. Sliding in moves
     * children toward start.
     */
    private int start;
    private int position;
    private Graphics graphics;
    private short state;
    /**
     * Unit of the per-child slide offset: halved each frame while sliding in, doubled while
     * sliding out.
     */
    private int step;
    /**
     * Receiver told by show right away, but by hide only once the slide-out ends.
     */
    private Item listener;
    /**
     * The cur fields hold the highlight box as drawn; the target fields hold where it is heading.
     */
    private int curWidth;
    private int curHeight;
    private int curX;
    private int curY;
    private int targetWidth;
    private int targetHeight;
    private int targetX;
    private int targetY;
    /**
     * Index, among the enabled Widget children, of the focused one the highlight last targeted. A
     * value of -1 forces a new target.
     */
    private int selectedIndex;

    public MenuGrid(int left, int top, int right, int bottom, Graphics graphics)
    {
        this.right = right;
        this.baseRight = right;
        this.bottom = bottom;
        this.extent = bottom;
        this.left = left;
        this.top = top;
        this.start = top;
        // Same value that show computes for the left layout.
        this.position = bottom - left;
        this.graphics = graphics;

        this.listener = null;
    }

    public final void update()
    {
        updateHighlight();

        // Halves the remaining distance each frame. Java's truncating division lands exactly on
        // target: from 0 toward 10 the values go 5, 8, 9, 10.
        curX = (targetX + (curX - targetX) / 2);
        curY = (targetY + (curY - targetY) / 2);

        curWidth = (targetWidth + (curWidth - targetWidth) / 2);
        curHeight = (targetHeight + (curHeight - targetHeight) / 2);

        graphics.setColor(0xfbbc00);
        graphics.drawRoundRect(curX, curY, curWidth, curHeight, 2, 2);

        // state 3: sliding in, 1: idle, 2: sliding out
        switch (this.state)
        {
            case 3: // '\003'
            {
                // Each enabled child is displaced by step times its order. Later items start
                // farther out, and all of them converge as step halves.
                int offset = 1;
                switch (MenuSequence.textAlign)
                {
                    case 0: // '\0'
                        for (ScreenNode child = super.firstChild; child != null; child = child.nextSibling)
                        {
                            if (child.isEnabled())
                            {
                                child.setX(this.start +
                                        this.step * offset++);

                                child.update();
                            }
                        }
                        break;
                    case 1: // '\001'
                        for (ScreenNode child = super.firstChild; child != null; child = child.nextSibling)
                        {
                            if (child.isEnabled())
                            {
                                child.setY(this.start +
                                        this.step * offset++);

                                child.update();
                            }
                        }
                        break;
                    case 2: // '\002'
                        for (ScreenNode child = super.firstChild; child != null; child = child.nextSibling)
                        {
                            if (child.isEnabled())
                            {
                                child.setY(this.bottom - this.start -
                                        this.step * offset++);

                                child.update();
                            }
                        }
                        break;
                }
                // step is checked before it is halved. With extent 40, the steps 40, 20, 10, 5, 2,
                // 1, 0 are drawn, and the grid turns idle on the frame that draws 0, with every
                // child at its final place.
                if (this.step == 0)
                    this.state = 1;
                this.step >>= 1;

                break;
            }
            case 1: // '\001'
                for (ScreenNode child = super.firstChild; child != null; child = child.nextSibling)
                {
                    if (child.isEnabled())
                        child.update();
                }

                break;
            case 2: // '\002'
            {
                int offset = 1;
                switch (MenuSequence.textAlign)
                {
                    case 0: // '\0'
                        for (ScreenNode child = super.firstChild; child != null; child = child.nextSibling)
                        {
                            if (child.isEnabled())
                            {
                                // Adds to the current position, so the moves pile up. The n-th
                                // enabled child moves n times step further on each frame.
                                child.setX(child.getX() +
                                        this.step * offset++);

                                child.update();
                            }
                        }
                        break;
                    case 1: // '\001'
                        for (ScreenNode child = super.firstChild; child != null; child = child.nextSibling)
                        {
                            if (child.isEnabled())
                            {
                                child.setY(child.getY() +
                                        this.step * offset++);

                                child.update();
                            }
                        }

                        break;
                    case 2: // '\002'
                        for (ScreenNode child = super.firstChild; child != null; child = child.nextSibling)
                        {
                            if (child.isEnabled())
                            {
                                child.setY(child.getY() -
                                        this.step * offset++);

                                child.update();
                            }
                        }

                        break;
                }
                // With extent 40, steps 1 through 32 are applied; doubling to 64 passes 40, which
                // ends the slide and hides the listener. With an extent of 0, one step is still
                // applied.
                this.step <<= 1;

                if (this.step > this.extent)
                {
                    this.state = 1;
                    this.listener.hide();
                }

                break;
            }
        }
    }

    /**
     * Finds the first enabled, focused Widget and counts the enabled Widgets before it. Only when
     * that count differs from selectedIndex does the box restart toward the new child. If no
     * Widget has focus, nothing changes.
     */
    private void updateHighlight()
    {
        int index = 0;
        ScreenNode child = super.firstChild;
        while (child != null)
        {
            if (child.isEnabled() && (child instanceof Widget))
            {
                if (((Widget) child).hasFocus == true)
                {
                    if (index != this.selectedIndex)
                    {
                        // Snapping to the old target makes the new ease start from where the
                        // previous box was heading, not from wherever it had got to.
                        this.curWidth = this.targetWidth;
                        this.curHeight = this.targetHeight;

                        this.curX = this.targetX;
                        this.curY = this.targetY;

                        switch (MenuSequence.textAlign)
                        {
                            case 0: // '\0'
                                // Left layout: the box is 4 wider than the child and starts 2 to
                                // its left.
                                this.targetWidth = (child.getWidth() +
                                        4);
                                this.targetHeight = child.getHeight();

                                this.targetX = (child.getX() - 2 );
                                this.targetY = (child.getY() + 2);

                                break;
                            case 1: // '\001'
                                // The other layouts swap the child's width and height for the box,
                                // matching show, which lines these children up along x using their
                                // heights.
                                this.targetWidth = child.getHeight();
                                this.targetHeight = (child.getWidth() +
                                        4);

                                this.targetX = (child.getX() - 3);
                                this.targetY = (child.getY() - 2);

                                break;
                            case 2: // '\002'
                                this.targetWidth = child.getHeight();
                                this.targetHeight = (child.getWidth() +
                                        4);

                                this.targetX = (child.getX() +
                                        2);
                                // Puts the box above the child's y by the child's width plus 3.
                                this.targetY = (child.getY() - child.getWidth() - 3);

                                break;
                        }

                        this.selectedIndex = index;
                        return;
                    }

                    return;
                }

                index++;
            }

            child = child.nextSibling;
        }
    }

    public final int getHeight()
    {
        return extent;
    }

    public final int getWidth()
    {
        return this.baseRight;
    }

    public final int getX()
    {
        return this.start;
    }

    public final int getY()
    {
        return this.position;
    }

    public final void setX(int x)
    {
        this.start = x;
    }

    public final void setY(int y)
    {
        this.position = y;
    }

    /**
     * Lays out the enabled children, shrinks the highlight to a point at the origin, notifies the
     * listener and starts sliding in from step extent.
     */
    public final void show(Item listener)
    {
        this.listener = listener;
        this.extent = 0;
        ScreenNode child = super.firstChild;
        while (child != null)
        {
            if (child.isEnabled())
            {
                // Each child's show runs before its height is read, since ToggleMenuItem measures
                // its label there.
                child.show(listener);
                this.extent += child.getHeight();
            }

            child = child.nextSibling;
        }

        int offset = 0;
        switch (MenuSequence.textAlign )
        {
            case 0: // '\0'
                this.start = this.top;
                this.position = (this.bottom - this.left);
                child = super.firstChild;
                while (child != null)
                {
                    if (child.isEnabled())
                    {
                        // Stacks children upward so the last one ends at position. With position
                        // 200 and three 20-high items, the y values are 140, 160 and 180.
                        child.setY(this.position -
                                this.extent + offset);

                        child.setX(this.start);

                        offset += child.getHeight();
                    }

                    child = child.nextSibling;
                }

                break;
            case 1: // '\001'
                this.start = this.top;
                this.position = this.left;
                // Walks backward from lastChild, so the last child gets the smallest x.
                child = super.lastChild;

                while (child != null)
                {
                    if (child.isEnabled())
                    {
                        child.setY(this.start);

                        child.setX(this.position +
                                offset);

                        offset += child.getHeight();
                    }

                    child = child.prevSibling;
                }

                break;
            case 2: // '\002'
                this.start = this.top;
                this.position = (this.right - this.left);
                child = super.firstChild;

                while (child != null)
                {
                    if (child.isEnabled())
                    {
                        child.setY(this.bottom - this.start);

                        // Lines children up along x so that the last one ends exactly at position.
                        child.setX(this.position -
                                this.extent + offset);

                        offset += child.getHeight();
                    }

                    child = child.nextSibling;
                }

                break;
        }

        // A zero-sized box at the origin, so the first focused item's highlight grows out of it.
        this.targetHeight = 0;
        this.targetWidth = 0;
        this.curHeight = 0;
        this.curWidth = 0;

        switch (MenuSequence.textAlign)
        {
            case 0: // '\0'
                this.curX = (this.targetX = this.start);
                this.curY = (this.targetY = this.position);
                break;
            case 1: // '\001'
            case 2: // '\002'
                this.curX = (this.targetX = this.position);
                this.curY = (this.targetY = this.start);
                break;
        }

        // -1 matches no index, so the call below always sets a target when some enabled Widget has
        // focus.
        this.selectedIndex = -1;
        this.step = this.extent;
        this.listener.show();
        this.state = 3;
        updateHighlight();
    }

    /**
     * Hides the children at once but keeps drawing them while they slide out, with step starting
     * again at 1.
     */
    public final void hide(Item listener)
    {
        ScreenNode child = super.firstChild;
        while (child != null)
        {
            if (child.isEnabled())
                child.hide(listener);

            child = child.nextSibling;
        }

        this.step = 1;
        this.state = 2;
    }

    public final boolean isEnabled()
    {
        return true;
    }
}
