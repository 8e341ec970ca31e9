/*
 * Only sets the share file layout on creation; it has no listeners or state of its own.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.privetor.pdf.document.scanner.cmscanner.freescan.R

class ShareFileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_file)
    }
}
