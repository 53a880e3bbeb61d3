package app.passwords

import A1.h_2
import T1.g_2
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ListView
import androidx.fragment.app.a_2
import androidx.fragment.app.s_2
import dev.pages.pmweb.R
import org.json.JSONArray
import org.json.JSONObject
import y.j_2
import y.k_2

class PasswordListFragment(

    readData: JSONObject

) : s_2() {

    val deletePath = "pm/deletepassw"
    val reloadPath = "pm/reloadlist"

    val apin = readData.getString("apin")

    val allItems = ArrayList<ListItem>()
    val listItems = ArrayList<ListItem>()
    var initialData = readData.getJSONArray("data")

    val apiClient: h_2 = com.bumptech.glide.d_2.Q(androidx.activity.d_2(this, 7))

    lateinit var listViewAdapter: PasswordListAdapter
    lateinit var listSearchKeyword : AutoCompleteTextView
    lateinit var listSearchBtn: Button

    var searchLabel = "Search"
    lateinit var  autoCompleteSuggestions: ArrayList<String>

    /**
     * Flattens each app's password array into one row per password; every row takes the app name
     * as title.
     */
    fun loadItems(data: JSONArray) {

        for (i in 0 until data.length()) {

            val list = data.getJSONObject(i)
            val app = list.getString("app")
            val items = list.getJSONArray("passwords")

            for(j in 0 until items.length()) {

                val item = items.getJSONObject(j)
                val id = item.getInt("id")
                val description = item.getString("uname")
                val passwd = item.getString("pass")
                val listItem = ListItem(id, app, description, passwd)

                listItems.add(listItem)

            }

        }

        // allItems keeps a full copy so filtering and clearing can rebuild the shown list. Calling
        // this twice duplicates entries.
        allItems.addAll(listItems)

    }

    fun filterItems(query: String) {

        // Case is ignored and trailing spaces dropped, so "Mail " matches the title "mail".
        val searchQuery = query.lowercase().trimEnd()

        // The raw query is tested, not the trimmed one, so a blank query leaves the list and
        // button unchanged.
        if(g_2.o0(query))
            return

        val filteredList = ArrayList<ListItem>()

        for (item in allItems) {

            val itemTitle = item.title.lowercase()

            if (g_2.i0(itemTitle, searchQuery))
                filteredList.add(item)

        }

        listViewAdapter.clear()
        listViewAdapter.addAll(filteredList)
        listViewAdapter.notifyDataSetChanged()

        // After a search the button switches to Clear, with action 4 restoring the full list.
        searchLabel = "Clear"
        listSearchBtn.text = "Clear"
        listSearchBtn.setOnClickListener(ActionButtonListener(this, 4))

    }

    fun openEditor(label: String, item: ListItem?, requireGenerator: Boolean) {

        val addNewFrag = PasswordGeneratorFragment(
            label,
            apin,
            item,
            requireGenerator
        )

        val fm = o()
        val transaction = a_2(fm)

        transaction.i()
        transaction.h(addNewFrag)
        transaction.c()
        transaction.e(false)

    }

    override fun x(savedInstanceState: Bundle?) {

        super.x(savedInstanceState)

        // Items load once at creation, before any view exists, so the adapter and suggestions see
        // them.
        loadItems(initialData)

    }

    @SuppressLint("SetTextI18n")
    override fun y(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {

        val activity = J()
        val menuProvider = ListMenuProvider(1, this)
        // The view owner must exist here; the menu provider is bound to the view lifecycle, not
        // the fragment's.
        val owner = O ?: throw IllegalStateException(
            "Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()"
        )

        // Register the provider on the activity, bound to the view lifecycle
        val menuHost = activity.c
        val lifecycle = owner.h()
        @Suppress("UNCHECKED_CAST")
        val containers = menuHost.d as HashMap<Any, Any>
        // Any earlier registration for this provider is removed and its observer detached, so
        // recreating the view does not stack menu entries.
        val previous = containers.remove(menuProvider) as k_2?
        if (previous != null) {
            previous.a.f(previous.b)
            previous.b = null
        }
        val observer = j_2(menuHost, menuProvider)
        containers[menuProvider] = k_2(lifecycle, observer)

        val view = inflater.inflate(R.layout.fragment_password_list, container, false)

        val addItemBtn = view.findViewById<Button>(R.id.addItemBtn)
        addItemBtn.setOnClickListener(ActionButtonListener(this, 1))

        val generatePasswordBtn = view.findViewById<Button>(R.id.generatePasswordBtn)
        generatePasswordBtn.setOnClickListener(ActionButtonListener(this, 2))

        val listView = view.findViewById<ListView>(R.id.passwordListView)

        // The lazily created client is obtained here, once the fragment is attached and has a
        // context.
        val apiClient = this.apiClient.a() as ApiClient

        listViewAdapter = PasswordListAdapter(
            deletePath,
            apiClient,
            apin,
            J(),
            K(),
            listItems,
            allItems
        )

        listView.adapter = listViewAdapter
        listView.onItemClickListener = ListItemClickListener(this, 0)
        listView.onItemLongClickListener = CopyPasswordListener(this)

        listSearchKeyword = view.findViewById(R.id.searchKeyword)
        // Rebuilt on each view creation; titles are added once each so the dropdown shows no
        // duplicates.
        autoCompleteSuggestions = ArrayList()

        for(e in allItems) {

            val item = e

            if(!autoCompleteSuggestions.contains(item.title))
                autoCompleteSuggestions.add(item.title)

        }

        val suggestions = ArrayAdapter(
            K(),
            android.R.layout.simple_dropdown_item_1line,
            autoCompleteSuggestions
        )

        listSearchKeyword.onItemClickListener = ListItemClickListener(this, 1)
        listSearchKeyword.setAdapter(suggestions)
        listSearchKeyword.setOnEditorActionListener(SearchEditorActionListener(this))

        listSearchBtn = view.findViewById(R.id.filterBtn)
        // Restores the saved label, but the click action is always search, even if the label reads
        // Clear.
        listSearchBtn.text = searchLabel
        listSearchBtn.setOnClickListener(ActionButtonListener(this, 3))

        return view

    }

    companion object {

        /**
         * Clears focus first so the field stops taking input, then hides the keyboard for its
         * window.
         */
        fun hideKeyboard(view: View) {

            view.clearFocus()

            val context = view.context
            val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            manager.hideSoftInputFromWindow(
                view.windowToken,
                0
            )

        }

    }

}
