/*
 * Abstract subclass of q2_2 that declares no members of its own.
 */
package C3;

import app.remote.q2_2;

public abstract class p_2 extends q2_2 {
}
