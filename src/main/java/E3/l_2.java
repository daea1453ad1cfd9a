package E3;

/**
 * Adds h, which takes one Object and returns one Object.
 */
public interface l_2 extends r3.c_2 {
    Object h(Object value);
}
