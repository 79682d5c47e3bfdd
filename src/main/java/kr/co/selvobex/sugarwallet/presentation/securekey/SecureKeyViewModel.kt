package kr.co.selvobex.sugarwallet.presentation.securekey

import kr.co.selvobex.sugarwallet.presentation.base.BaseViewModel

class SecureKeyViewModel : BaseViewModel()
