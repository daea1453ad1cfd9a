package E3;

/**
 * Declares no members beyond those of r3.c_2.
 */
public interface u_2 extends kotlin.Function {
}
