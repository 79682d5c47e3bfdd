/*
 * Turns a scraping result into a JSON object through the provider's webConverter, usable as a
 * plain Kotlin function.
 */
package kr.co.selvobex.sugarwallet.presentation.main

import kr.co.selvobex.sugarwallet.data.scraping.ScrapingService
import kr.co.selvobex.sugarwallet.domain.ScrapingProvider

import org.json.JSONObject

class EngineResultToJson(private val provider: ScrapingProvider) : (ScrapingService.Result) -> JSONObject {

    override fun invoke(result: ScrapingService.Result) = provider.webConverter(result)
}
