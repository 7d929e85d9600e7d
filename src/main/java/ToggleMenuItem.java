/*
 * Menu entry that shows, in upper case, one of two strings from a TextTable and switches to the
 * other each time updateTarget runs. show loads the current string and measures it. update draws
 * it, aligned per MenuSequence.textAlign, on a layer chosen by focus and target state. The parent
 * grid places it through setX and setY.
 */
import javax.microedition.lcdui.Graphics;

public final class ToggleMenuItem extends Widget
{
    private TextTable labels;
    private int indexA;
    private int indexB;
    private int currentIndex;
    private String label;
    private int x;
    private int y;
    private int labelWidth;
    private int labelHeight;

    /**
     * The x and y arguments become the two table indices, with x shown first. The graphics
     * argument is not stored, and the position fields stay 0 until setX and setY run.
     */
    public ToggleMenuItem(TextTable labels, int x, int y, Graphics graphics, EventTarget target)
    {
        super(target);

        this.labels = labels;

        this.indexA = x;
        this.currentIndex = x;
        this.indexB = y;
    }

    public final void update()
    {
        // Layer 1 when focused, otherwise 0 if the target is enabled, otherwise 2.
        if (hasFocus == true)
            TextRenderer.selectLayer(1);
        else if (super.target.isEnabled())
            TextRenderer.selectLayer(0);
        else
            TextRenderer.selectLayer(2);

        switch (MenuSequence.textAlign)
        {
            case 0: // '\0'
                TextRenderer.drawString(label, x, y);
                break;
            case 1: // '\001'
                TextRenderer.drawStringCenter(label, x, y);
                break;
            case 2: // '\002'
                TextRenderer.drawStringRight(label, x, y);
                break;
        }

        super.update();
    }

    public final void updateTarget()
    {
        super.updateTarget();

        // Alternates between the two indices; if they are equal, the label never changes.
        if (currentIndex == indexA)       currentIndex = indexB;
        else currentIndex = indexA;

        // Width and height are measured only in show, so after a toggle getWidth still reports the
        // previous label until the next show.
        label = labels.getString(currentIndex);
        label = label.toUpperCase();
    }

    public final boolean isEnabled()
    {
        return true;
    }

    public final int getHeight()
    {
        return labelHeight;
    }

    public final int getWidth()
    {
        return this.labelWidth;
    }

    public final int getX()
    {
        return this.x;
    }

    public final int getY()
    {
        return this.y;
    }

    public final void setX(int x)
    {
        this.x = x;
    }

    public final void setY(int y)
    {
        this.y = y;
    }

    public final void show(Item listener)
    {
        this.label = labels.getString(currentIndex);
        this.label = label.toUpperCase();

        // These sizes feed MenuGrid's layout, so show must run before the grid reads getWidth or
        // getHeight.
        this.labelWidth = TextRenderer.getStringWidthAt(this.label, (byte) 0);
        this.labelHeight = TextRenderer.getLayerHeight((byte) 0);
        super.show(listener);
    }
}
