/*
 * Loads the navigation graph into the host fragment and hides the toolbar on the splash, login,
 * signup, PIN, business-detail and dashboard destinations. Fragments shown here reach the public
 * navController by casting their activity to MainActivity.
 */
package com.ixdavel.mobile.ui

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.ixdavel.mobile.R

class MainActivity : AppCompatActivity() {

    lateinit var navController: NavController
    var clToolbar: RelativeLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run after setContentView, because the nav host and the toolbar are looked up in the
        // inflated activity_main views.
        initNavigationGraph()
    }

    private fun initNavigationGraph() {
        navController = findNavController(R.id.nav_fragment)
        clToolbar = findViewById(R.id.rlToolbar)
        val inflater = navController.navInflater
        val graph = inflater.inflate(R.xml.navigation_graph)
        // The intent's extras become the arguments of the graph's start destination.
        navController.setGraph(graph, intent.extras)
        // Visibility is reset to VISIBLE on each change, so only the listed ids hide the toolbar;
        // for example, moving from login to signup_form shows it again.
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            clToolbar!!.visibility = View.VISIBLE
            when (destination.id) {
                R.id.splash, R.id.login, R.id.signup, R.id.set_pin, R.id.user_business_detail, R.id.dashboard -> {
                    clToolbar?.visibility = View.GONE
                }
            }
        }
    }
}
