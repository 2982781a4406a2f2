package app.ui3

/** Why photo reading stops before or after recognising: each maps to a message on the page. */
enum class AccessState(val message: String) {
    PrivacyRequired("请先同意隐私政策"),
    MembershipRequired("开通会员后可使用拍照朗读"),
    TrialStatusUnavailable("暂时无法确认使用资格，请稍后再试"),
    ImageUnreadable("图片无法读取，请重新选择"),
    UploadFailed("图片上传失败，请重试"),
    ServiceUnavailable("识别服务暂不可用，请稍后再试"),
    NetworkUnavailable("网络异常，请检查网络后重试"),
    EmptyResult("未识别到文字，请换一张图片"),
}
