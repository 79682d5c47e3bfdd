/*
 * Gives the dependency container a ready-made way to create a ChangePinViewModel by reflection:
 * the class's first Java constructor is picked, its parameters are filled from the scope, and then
 * it is invoked.
 */
package kr.co.selvobex.sugarwallet

import androidx.lifecycle.ViewModel
import kr.co.selvobex.sugarwallet.presentation.pin.ChangePinViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.experimental.builder.getArguments
import org.koin.experimental.builder.getFirstJavaConstructor

object ChangePinViewModelDefinition : Function2<Scope, DefinitionParameters, ViewModel> {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): ViewModel {
        // Builds the view model through its first constructor, resolving its arguments from the scope
        val constructor = ChangePinViewModel::class.getFirstJavaConstructor()
        val arguments = getArguments(constructor, scope)
        // The spread operator passes the resolved array as separate constructor arguments, and the
        // cast narrows the reflective result before it is returned as ViewModel.
        return constructor.newInstance(*arguments) as ChangePinViewModel
    }
}
