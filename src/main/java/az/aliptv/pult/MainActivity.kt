/*
 * Starts the app: Devices.init(this) runs before PultApp is composed, and the TV link is dropped
 * only when the activity is finishing, not when it is recreated.
 */
package az.aliptv.pult

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        Devices.init(this)
        setContent { PultApp() }
    }

    override fun onDestroy() {
        // Bağlantını yalnız activity tam bağlananda kəs.
        if (isFinishing) Tv.disconnect()
        super.onDestroy()
    }
}
