/** Same as GameConfig (the name Config callers use). */
public class Config extends GameConfig {
}
