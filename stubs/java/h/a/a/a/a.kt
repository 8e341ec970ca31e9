// Stand-in for the photo picker's set-up entry (outside code, not served): keeps the thumbnail loader
// and the FileProvider authority the picker's camera photos are shared under.
package h.a.a.a

import h.a.a.ImageLoader

object a {
    lateinit var loader: ImageLoader
    lateinit var authority: String

    fun a(loader: ImageLoader, authority: String) {
        this.loader = loader
        this.authority = authority
    }
}
