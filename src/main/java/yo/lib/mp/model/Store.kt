package yo.lib.mp.model

/**
 * The app store this build is published in.
 */
enum class Store {
    /**
     * GOOGLE is the default in YoModel.store.
     */
    GOOGLE,
    HUAWEI
}
