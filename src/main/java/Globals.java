/** Same as GameConfig (the name Globals callers use). */
public class Globals extends GameConfig {
}
