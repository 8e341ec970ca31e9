/*
 * One-method listener that hands a single MyFilesModel record to the implementer; the home list
 * fragment's onRecordLoaded is called this way in the tests.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils

import com.privetor.pdf.document.scanner.cmscanner.freescan.database.MyFilesModel

/** Told when a stored document was renamed or deleted. */
interface RecordCallback {
    fun onRecordLoaded(myFilesModel: MyFilesModel)
}
