/*
 * Shows short toasts through the application context and reads the first line of fwstring.txt in
 * the app's external files directory.
 */
package de.lorbetor.ucsiflasher.api.utils

import android.widget.Toast
import de.lorbetor.ucsiflasher.App
import java.io.File
import java.io.FileInputStream

private const val FW_STRING = "fwstring.txt"

fun showToast(message: String) {
  Toast.makeText(App.context, message, Toast.LENGTH_SHORT).show()
}

fun getFirmwareString(): String {
  val file = File(App.context.getExternalFilesDir(null)?.path + "/$FW_STRING")
  if (file.exists()) {
    val fileLines = mutableListOf<String>()
    FileInputStream(file).bufferedReader().useLines { lines -> lines.forEach { fileLines.add(it) } }
    if (fileLines.isNotEmpty()) {
      return fileLines[0]
    }
  }
  // A missing or empty file yields an empty string.
  return ""
}
