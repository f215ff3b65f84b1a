// Stand-in for androidx.appcompat's AppCompatActivity (its AAR graph does not go on a Maven class path): a plain Activity.
package androidx.appcompat.app

import android.app.Activity

/**
 * Plain Activity here, unlike androidx's, which extends FragmentActivity.
 */
open class AppCompatActivity : Activity()
