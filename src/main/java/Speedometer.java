import javax.microedition.lcdui.Image;

/** Draws one of nine indicator images, chosen by {@code progress}. */
public final class Speedometer
{
	/**
	 * The nine indicator images.
	 */
	private
		Image digitImages[];

	public float progress = 0.0f;

	/**
	 * Loads the nine indicator images; a failed load is ignored.
	 */
	public Speedometer(int width, int height)
	{
		try
		{
			// If a load fails, that image and the later ones stay null.
			digitImages = new Image[9];

			for (int i = 0; i < digitImages.length; i++)
				digitImages[i] = ImageLoader.loadEncryptedImage("/content/interface/dm/d_" + i + ".png");
		}
		catch (Exception exc)
		{
		}
	}


	/**
	 * Lowers the progress a little while it is above 0.1 and draws the image that matches it.
	 */
	public final void draw()
	{
		float f    = 0.05f;
        // Progress falls by 0.05 per draw while above 0.1. The index is (int)(progress * 9), so
        // progress must stay in [0, 1): 0.5 gives image 4.
        if(progress>0.1f){

        	progress-=f;
        }
        DrawUtil.drawImage(digitImages[(int)(progress*9.0f)], 0, 5, 0xAAA000);
	}
}
