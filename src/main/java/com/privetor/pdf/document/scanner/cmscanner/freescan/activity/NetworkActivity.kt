/*
 * Shows a fixed network screen from its layout and keeps the user on it.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.privetor.pdf.document.scanner.cmscanner.freescan.R

class NetworkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network)
    }

    /**
     * Returns without calling super, so the back key does nothing here.
     */
    override fun onBackPressed() {
        return
    }
}
