/*
 * Holds one password entry; the password field holds the encrypted value.
 */
package app.passwords

data class ListItem(
    val id: Int,
    val title: String,
    val description: String,
    val password: String
)
