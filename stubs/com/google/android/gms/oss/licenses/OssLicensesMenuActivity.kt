// Stand-in for the open-source licences screen of Google Play services
// (com.google.android.gms:play-services-oss-licenses, not served on Maven Central). Like the library, it lists
// the entries of res/raw/third_party_license_metadata ("start:length name" per line) and shows an entry's text,
// that range of res/raw/third_party_licenses, when it is tapped.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val texts = readRaw("third_party_licenses")
        val entries = readRaw("third_party_license_metadata").lines().filter { it.isNotBlank() }.map { line ->
            val (range, name) = line.split(' ', limit = 2)
            val (start, length) = range.split(':').map { it.toInt() }
            name to texts.substring(start, start + length)
        }
        setContentView(ListView(this).apply {
            id = android.R.id.list
            adapter = ArrayAdapter(this@OssLicensesMenuActivity, android.R.layout.simple_list_item_1, entries.map { it.first })
            setOnItemClickListener { _, _, position, _ ->
                AlertDialog.Builder(this@OssLicensesMenuActivity)
                    .setTitle(entries[position].first)
                    .setMessage(entries[position].second)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        })
    }

    private fun readRaw(name: String): String {
        val id = resources.getIdentifier(name, "raw", packageName)
        return resources.openRawResource(id).use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
