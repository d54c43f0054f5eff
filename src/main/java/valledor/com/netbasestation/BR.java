/*
 * Declares one binding ID constant, _all, with the value 0.
 */
package valledor.com.netbasestation;

public class BR {
  public static final int _all = 0;
}
