/*
 * Abstract subclass of BaseActivity that adds no members of its own.
 */
package valledor.com.netbasestation.activity;

public abstract class BaseFragmentActivity extends BaseActivity {
}
