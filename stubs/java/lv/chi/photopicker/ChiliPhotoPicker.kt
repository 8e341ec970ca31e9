// Stand-in for the photo picker's set-up entry (outside code, not served): keeps the thumbnail loader
// and the FileProvider authority the picker's camera photos are shared under.
package lv.chi.photopicker

import lv.chi.photopicker.loader.ImageLoader

object ChiliPhotoPicker {
    lateinit var loader: ImageLoader
    lateinit var authority: String

    fun init(loader: ImageLoader, authority: String) {
        this.loader = loader
        this.authority = authority
    }
}
