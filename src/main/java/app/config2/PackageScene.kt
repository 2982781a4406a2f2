package app.config2

/** 套餐场景：普通套餐、活动套餐，或服务端给出的未知场景。 */
enum class PackageScene { NORMAL, ACTIVITY, UNKNOWN }
