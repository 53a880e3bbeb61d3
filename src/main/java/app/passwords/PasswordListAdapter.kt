/*
 * Shows each stored entry as a row with its title, its decrypted text and an edit button. It also
 * holds what DeleteClickListener needs: the url, apiClient, apin and both item lists.
 */
package app.passwords

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import dev.pages.pmweb.MainActivity
import dev.pages.pmweb.R

class PasswordListAdapter(val url:String, val apiClient: ApiClient, val apin: String, private val fragment: FragmentActivity, private val context: Context, val items: ArrayList<ListItem>, val originalItems: ArrayList<ListItem>) : ArrayAdapter<ListItem>(context, R.layout.password_list_item, items) {


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // A recycled row is reused, and a new one is inflated only when none is given.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.password_list_item, parent, false)
        }
        val entry = getItem(position)
        val appName = view!!.findViewById<TextView>(R.id.appName)
        val password= view.findViewById<TextView>(R.id.password)
        val editBtn = view.findViewById<TextView>(R.id.edit)
        if(entry!=null){
            val description=entry.description
            appName.text=entry.title
            val decryptedPassw = MainActivity.keyHolder.decrypt(description)
            password.text = decryptedPassw
            // Rows where decryption returns the stored text unchanged get a faint yellow
            // background.
            view.setBackgroundColor(if (description == decryptedPassw) Color.parseColor("#1AFFFF00") else Color.TRANSPARENT)
            editBtn.setOnClickListener(EditClickListener(this, entry, decryptedPassw, position))
            }
return view
      }

    fun afterPostRequest(success: Boolean, response: String) {
        // Delete responses are moved to the UI thread and handed to ResponseHandler with code 1.
        fragment.runOnUiThread(ResponseHandler(1, this, response, success))
    }
}
