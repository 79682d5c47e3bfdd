/*
 * Koin definition function that creates StorageProvider reflectively, with its dependencies
 * resolved from the container.
 */
package kr.co.selvobex.sugarwallet

import kr.co.selvobex.sugarwallet.domain.StorageProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.experimental.builder.getArguments
import org.koin.experimental.builder.getFirstJavaConstructor

// Builds the instance through its first constructor, resolving parameters from the scope
object StorageProviderDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Any {
        // The constructor is read at runtime, so signature changes need no edit here.
        val constructor = StorageProvider::class.getFirstJavaConstructor()
        // Each parameter must have a matching definition in the scope, or resolution fails.
        val arguments = getArguments(constructor, scope)
        // The resolved arguments go into the constructor in parameter order.
        return constructor.newInstance(*arguments)
    }
}
