/*
 * Declares one integer attribute resource identifier as a constant for other code to reference.
 */
package androidx.drawerlayout;

public abstract class R$attr {
    public static final int drawerLayoutStyle = 2130969026;
}
