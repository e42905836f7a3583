package at.fenvaria.eventbert

/**
 * Contents live only as long as the process; nothing here is persisted.
 */
object RuntimeConfig {
    // runtime data, kept only in memory
    val contentFragment_externalUrls = HashMap<String, Boolean>()
}
