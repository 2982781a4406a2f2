/*
 * Plain value holding a home tab's title, HomeTab2 type and description.
 */
package app.config2

data class HomeTab(val title: String, val type: HomeTab2, val description: String)
