/*
 * Declares one integer view identifier as a constant for other code to reference.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static final int view_tree_lifecycle_owner = 0x7f0902b4;
}
