/*
 * Deletes an entry once the confirmation dialog's button is pressed: it removes the entry locally,
 * then posts the deletion to the adapter's url.
 */
package app.passwords

import android.content.DialogInterface
import dev.pages.pmweb.MainActivity
import org.json.JSONObject

class DeleteClickListener(
        private val adapter:PasswordListAdapter,
        private val position: Int,
        private val entry: ListItem) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
       // Removed by id from originalItems and by position from the shown items, so both lists drop
       // it before the request is sent.
       adapter.originalItems.removeIf { it.id == entry.id }
        adapter.items.removeAt(position)
        adapter.notifyDataSetChanged()
        val data = JSONObject()
        data.put("uid", MainActivity.prefs.getString("uid", ""))
        data.put("apin", adapter.apin)
        data.put("appname", entry.title)
        data.put("id", entry.id)
        adapter.apiClient.postJson(adapter.url, data.toString(), adapter::afterPostRequest)



    }
}
