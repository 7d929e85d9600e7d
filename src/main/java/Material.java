/** Material of an Actor (TextureLoader is the one kind). */
public abstract class Material {
}
