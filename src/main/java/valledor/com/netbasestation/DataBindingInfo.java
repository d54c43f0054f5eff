/*
 * Empty class with only a public no-argument constructor and no state.
 */
package valledor.com.netbasestation;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
