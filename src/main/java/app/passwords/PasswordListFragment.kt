/*
 * Builds a searchable password list from a payload holding an APIN and entries grouped by app.
 * onCreate flattens the entries into allItems and listItems, and both go to the adapter. Filtering
 * swaps the adapter's contents while allItems keeps every entry. searchLabel holds the search or
 * clear state, so the button can be restored when the view is rebuilt.
 */
package app.passwords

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
import androidx.fragment.app.Fragment
import dev.pages.pmweb.R
import org.json.JSONArray
import org.json.JSONObject

class PasswordListFragment(

    readData: JSONObject

) : Fragment() {

    /**
     * The no-argument constructor that Android recreates a fragment with: no APIN and no items, as
     * MainActivity then shows its first screen again anyway.
     */
    constructor() : this(JSONObject().put("apin", "").put("data", JSONArray()))

    /**
     * These relative paths are appended to the API base URL by ApiClient.postJson.
     */
    val deletePath = "pm/deletepassw"
    val reloadPath = "pm/reloadlist"

    /**
     * The APIN is passed to the adapter and to each editor or generator screen opened from this
     * list.
     */
    val apin = readData.getString("apin")

    val allItems = ArrayList<ListItem>()
    val listItems = ArrayList<ListItem>()
    var initialData = readData.getJSONArray("data")

    /**
     * This is lazy because requireContext() throws until the fragment is attached; its first use
     * is in onCreateView.
     */
    val apiClient: ApiClient by lazy { ApiClient(requireContext()) }

    lateinit var listViewAdapter: PasswordListAdapter
    lateinit var listSearchKeyword : AutoCompleteTextView
    lateinit var listSearchBtn: Button

    var searchLabel = "Search"
    lateinit var  autoCompleteSuggestions: ArrayList<String>

    /**
     * Each element is read as {app, passwords:[{id, uname, pass}]}, and each password becomes one
     * item titled with its app. For example, one app with two passwords gives two items with the
     * same title. Items are appended, not replaced.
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

        allItems.addAll(listItems)

    }

    fun filterItems(query: String) {

        // Matching is a case-insensitive substring test on the title. Only trailing spaces are
        // trimmed, so "Mail " matches like "mail".
        val searchQuery = query.lowercase().trimEnd()

        if(query.isBlank())
            return

        val filteredList = ArrayList<ListItem>()

        for (item in allItems) {

            val itemTitle = item.title.lowercase()

            if (itemTitle.contains(searchQuery))
                filteredList.add(item)

        }

        listViewAdapter.clear()
        listViewAdapter.addAll(filteredList)
        listViewAdapter.notifyDataSetChanged()

        // After a filter the button reads Clear, and code 4 restores the full list.
        searchLabel = "Clear"
        listSearchBtn.text = "Clear"
        listSearchBtn.setOnClickListener(ActionButtonListener(this, 4))

    }

    fun afterReloadRequest(success: Boolean, response: String) {
        // Views may only change on the UI thread, so ResponseHandler with code 3 is posted there.
        requireActivity().runOnUiThread(ResponseHandler(this, success, response, 3))
    }

    fun openEditor(label: String, item: ListItem?, requireGenerator: Boolean) {

        val addNewFrag = PasswordGeneratorFragment(
            label,
            apin,
            item,
            requireGenerator
        )

        // Adding to the back stack makes back return to this list.
        parentFragmentManager.beginTransaction().setReorderingAllowed(true)
            .replace(R.id.fragment_container_view, addNewFrag).addToBackStack(null).commit()

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        loadItems(initialData)

    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Register the provider on the activity, bound to the view lifecycle
        requireActivity().addMenuProvider(MenuListener(1, this), viewLifecycleOwner)

        val view = inflater.inflate(R.layout.fragment_password_list, container, false)

        val addItemBtn = view.findViewById<Button>(R.id.addItemBtn)
        addItemBtn.setOnClickListener(ActionButtonListener(this, 1))

        val generatePasswordBtn = view.findViewById<Button>(R.id.generatePasswordBtn)
        generatePasswordBtn.setOnClickListener(ActionButtonListener(this, 2))

        val listView = view.findViewById<ListView>(R.id.passwordListView)

        listViewAdapter = PasswordListAdapter(
            deletePath,
            apiClient,
            apin,
            requireActivity(),
            requireContext(),
            listItems,
            allItems
        )

        listView.adapter = listViewAdapter
        listView.onItemClickListener = ListItemClickListener(this, 0)
        listView.onItemLongClickListener = CopyPasswordListener(this)

        listSearchKeyword = view.findViewById(R.id.searchKeyword)
        // Titles are deduplicated, so two items titled Mail give one suggestion.
        autoCompleteSuggestions = ArrayList()

        for(item in allItems) {

            if(!autoCompleteSuggestions.contains(item.title))
                autoCompleteSuggestions.add(item.title)

        }

        val suggestions = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            autoCompleteSuggestions
        )

        listSearchKeyword.onItemClickListener = ListItemClickListener(this, 1)
        listSearchKeyword.setAdapter(suggestions)
        listSearchKeyword.setOnEditorActionListener(SearchEditorActionListener(this))

        listSearchBtn = view.findViewById(R.id.filterBtn)
        // Restores the saved label with its action: search, or restore when the label reads
        // Clear.
        listSearchBtn.text = searchLabel
        listSearchBtn.setOnClickListener(ActionButtonListener(this, if (searchLabel == "Clear") 4 else 3))

        return view

    }

    companion object {

        /**
         * Clears focus first, then hides the soft keyboard for the view's window.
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
