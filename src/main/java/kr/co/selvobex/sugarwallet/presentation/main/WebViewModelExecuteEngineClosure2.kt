package kr.co.selvobex.sugarwallet.presentation.main

import kr.co.selvobex.sugarwallet.data.scraping.ScrapingService
import kr.co.selvobex.sugarwallet.domain.ScrapingProvider

import org.json.JSONObject

class WebViewModelExecuteEngineClosure2(private val provider: ScrapingProvider) : (ScrapingService.Result) -> JSONObject {

    override fun invoke(p1: ScrapingService.Result) = provider.webConverter(p1)
}
