/*
 * Copies src over dst, replacing any existing file; copyTo creates the missing parent folders.
 */
package storage.files

import java.io.File

fun copyFile(src: String, dst: String) {
    File(src).copyTo(File(dst), overwrite = true)
}
