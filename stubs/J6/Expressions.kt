// Stand-in for the expression types of an outside layout library that is not served here, under the
// names the code uses: b_2 is a value read through a resolver, e_2 the resolver.
package J6

fun interface b_2<T> {
    fun c(resolver: e_2): T
}

interface e_2
