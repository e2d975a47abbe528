/*
 * Ties BillingRepository to a view model's lifetime: start does nothing, and onCleared calls the
 * repository's onDestroy.
 */
package ru.veldabex.telvitro.ui

import androidx.lifecycle.ViewModel
import billingdata.BillingRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class BillingViewModel @Inject constructor(
    private val billingRepository: BillingRepository
): ViewModel() {

    fun start() {
    }

    override fun onCleared() {
        super.onCleared()
        billingRepository.onDestroy()
    }
}
