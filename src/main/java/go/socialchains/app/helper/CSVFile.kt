/*
 * Reads a whole text stream as comma-separated rows, giving one string array per line, and closes
 * the stream once reading ends, whether or not it succeeded.
 */
package go.socialchains.app.helper

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class CSVFile(val inputStream: InputStream) {

    fun read(): List<Array<String>> {
        val resultList: MutableList<Array<String>> = ArrayList()
        val reader = BufferedReader(InputStreamReader(inputStream))
        try {
            var line: String?
            for (row in reader.readLines()) {
                line = row
                // Splits on every comma with no quote handling and keeps empty fields, so "a,,b"
                // gives three cells with an empty middle one.
                val csvLine = line.split(",").toTypedArray()
                resultList.add(csvLine)
            }
        } catch (ex: IOException) {
            throw RuntimeException("Error in reading CSV file: $ex")
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                throw RuntimeException("Error while closing input stream: $e")
            }
        }
        return resultList
    }
}
