package app.names

object NameFactory {
    @JvmStatic
    fun create(name: String) = NamedItem(name)
}
