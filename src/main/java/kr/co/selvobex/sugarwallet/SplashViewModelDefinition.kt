/*
 * Koin definition function that creates SplashViewModel reflectively and returns it typed as a
 * ViewModel.
 */
package kr.co.selvobex.sugarwallet

import androidx.lifecycle.ViewModel
import kr.co.selvobex.sugarwallet.presentation.intro.SplashViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.experimental.builder.getArguments
import org.koin.experimental.builder.getFirstJavaConstructor

// Builds the view model through its first constructor, resolving parameters from the scope
object SplashViewModelDefinition : (Scope, DefinitionParameters) -> ViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ViewModel {
        // Reflection finds the constructor, so added dependencies need no change here.
        val constructor = SplashViewModel::class.getFirstJavaConstructor()
        // The scope must hold a definition for every parameter type.
        val arguments = getArguments(constructor, scope)
        // The reflective call returns an untyped object, and the cast narrows it to satisfy the
        // ViewModel return type.
        return constructor.newInstance(*arguments) as SplashViewModel
    }
}
