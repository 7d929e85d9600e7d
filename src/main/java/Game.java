/** Same as GameConfig (the name Game callers use). */
public class Game extends GameConfig {
}
