/*
 * Builds one M3G texture per resource name, with repeat wrapping and replace blending, from the
 * bytes that ImageLoader returns for the name plus ".png", decoded as RGBA. A name that fails
 * leaves null at its index, and a null name list leaves textures null.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

public final class TextureLoader extends Material {
	public Texture2D[] textures;


	/**
	 * Constructor
	 */
	public TextureLoader(String[] resources) {
		super();

		if (resources != null) {
			textures = new Texture2D[resources.length];
			
			for (int i = 0; i < resources.length; i++) {
				try {
					// Loading Image
					byte[] bytes = ImageLoader.loadEncryptedBytes(resources[i] + ".png");
					Image image = Image.createImage(bytes, 0, bytes.length);
					Image2D img2D = new Image2D(Image2D.RGBA, image);
					
					textures[i] = new Texture2D(img2D);
					textures[i].setBlending(Texture2D.FUNC_REPLACE);
					textures[i].setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
					
				} catch(Exception e) { textures[i] = null; }
			}
		}
	}
}
