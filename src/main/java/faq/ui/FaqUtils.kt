/*
 * Sealed root for FAQ answer content; subclasses must live in this package and module.
 */
package faq.ui

sealed class FaqUtils
