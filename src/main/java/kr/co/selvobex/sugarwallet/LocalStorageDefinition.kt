/*
 * Koin definition function that creates LocalStorage reflectively, wiring its constructor
 * dependencies from the container.
 */
package kr.co.selvobex.sugarwallet

import kr.co.selvobex.sugarwallet.data.storage.LocalStorage
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.experimental.builder.getArguments
import org.koin.experimental.builder.getFirstJavaConstructor

// Builds the instance through its first constructor, resolving parameters from the scope
object LocalStorageDefinition : (Scope, DefinitionParameters) -> Any {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Any {
        // Changing LocalStorage's constructor needs no change in this function.
        val constructor = LocalStorage::class.getFirstJavaConstructor()
        // Each parameter is resolved by its type, so each one must already be registered.
        val arguments = getArguments(constructor, scope)
        // The resolved arguments are spread in parameter order.
        return constructor.newInstance(*arguments)
    }
}
