/*
 * Shows the privacy policy layout. The back image in its header closes the activity with finish.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.ViewIds

class PrivacyPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        var btnBack: ImageView = findViewById(ViewIds.btnBack)
        // finish returns to the screen that started this one, as the back key would.
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

    }
}
