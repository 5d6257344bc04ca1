/*
 * Checks the reflection-based type resolution on a small class hierarchy. A map built from A
 * should bind the type variables of A's superclasses B and C and of the interface I.
 * buildDefinedType is expected to substitute those bindings, fall back to bounds for variables
 * missing from the map, and return plain classes unchanged. The field types of Expected serve as
 * the reference results.
 */
package com.brirevio.fastjson.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class DefinedParameterizedTypeBuilderTest {
	interface I<E> {}
	static class C<P, Q> {
		Map<Q, List<P>> nested;
		Set<? extends Number> numbers;
	}
	/**
	 * B passes its variables to C swapped, so from A, C's P becomes Integer and Q becomes String.
	 * I<List<X>> checks that an interface argument containing a variable resolves to List<String>.
	 */
	static class B<X, Y> extends C<Y, X> implements I<List<X>> {}
	static class A extends B<String, Integer> {}
	/**
	 * None of these variables is bound by the map from A, so only their bounds can decide: Object
	 * for T, Number for N, and Object for S, whose bound Comparable<S> refers to itself.
	 */
	static class Unmapped<T, N extends Number, S extends Comparable<S>> {
		Set<T> objects;
		Set<S> comparables;
		List<N> bounded;
		T bare;
	}
	static class Expected {
		Map<String, List<Integer>> nested;
		Set<Number> numbers;
		Set<Object> objects;
		Set<Object> comparables;
		List<Number> bounded;
		List<String> strings;
	}

	private static Type field(Class<?> type, String name) throws Exception {
		return type.getDeclaredField(name).getGenericType();
	}

	private static Map<TypeVariable<?>,Type> mapOfA(){
		Map<TypeVariable<?>,Type> map = new HashMap<>();
		DefinedParameterizedTypeBuilder.buildTypeVariableMap(A.class, map);
		return map;
	}

	@Test
	public void buildTypeVariableMapFollowsSuperclassesAndInterfaces() throws Exception {
		Map<TypeVariable<?>,Type> map = mapOfA();
		assertEquals(String.class, map.get(B.class.getTypeParameters()[0]));
		assertEquals(Integer.class, map.get(B.class.getTypeParameters()[1]));
		assertEquals(Integer.class, map.get(C.class.getTypeParameters()[0]));
		assertEquals(String.class, map.get(C.class.getTypeParameters()[1]));
		assertEquals(field(Expected.class, "strings"), map.get(I.class.getTypeParameters()[0]));
	}

	@Test
	public void buildDefinedTypeResolvesThroughMapAndBounds() throws Exception {
		Map<TypeVariable<?>,Type> map = mapOfA();
		for(String name : new String[]{"nested", "numbers"}){
			assertEquals(field(Expected.class, name), DefinedParameterizedTypeBuilder.buildDefinedType(field(C.class, name), map));
		}
		for(String name : new String[]{"objects", "bounded", "comparables"}){
			assertEquals(field(Expected.class, name), DefinedParameterizedTypeBuilder.buildDefinedType(field(Unmapped.class, name), map));
		}
		// A lone unmapped variable is expected to give null, while the same variable inside Set
		// gives Object.
		assertNull(DefinedParameterizedTypeBuilder.buildDefinedType(field(Unmapped.class, "bare"), map));
		assertEquals(String.class, DefinedParameterizedTypeBuilder.buildDefinedType(String.class, map));
	}

	@Test
	public void chooseFromBoundsPrefersClassesAndCollections() throws Exception {
		// A class bound beats an interface bound, a List<String> bound beats Comparable, and only
		// interfaces or no bounds give Object.
		assertEquals(Number.class, DefinedParameterizedTypeBuilder.chooseFromBounds(new Type[]{Comparable.class, Number.class}));
		assertEquals(Object.class, DefinedParameterizedTypeBuilder.chooseFromBounds(new Type[]{Comparable.class, Runnable.class}));
		assertEquals(Object.class, DefinedParameterizedTypeBuilder.chooseFromBounds(new Type[0]));
		Type strings = field(Expected.class, "strings");
		assertEquals(strings, DefinedParameterizedTypeBuilder.chooseFromBounds(new Type[]{Comparable.class, strings}));
	}
}
