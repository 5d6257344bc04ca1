package com.brirevio.fastjson.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

/**
 * Build a defined type from a undefined type by a type arguments map.
 *<br/>
 * For example: A extend B&lt;T1,T2&gt;, and B extend C&lt;T2,T1&gt;<br/>
 * The map for class C will be 
 * <ul>
 * <li>{(t1,t2),(t2,t1)}</li>
 * </ul>
 * After that, if try to build some undefined type like "List&lt;T1&gt;" or "Set&lt;T&gt;" or "Map<T1,T2>",
 * We will get the corresponding defined type "List&lt;T2&gt;" or "Set&lt;Object&gt;" or "Map&lt;T2,T1&gt;".
 */
public class DefinedParameterizedTypeBuilder {
	/**
	 * Build a defined type for undefined type by map.
	 * @param type
	 * @param typeMap
	 * @return the defined type, or null if it cannot be resolved
	 */
	public static Type buildDefinedType(Type type,Map<TypeVariable<?>,Type> typeMap){
		if(type instanceof ParameterizedType){
			ParameterizedType castType = (ParameterizedType)type;
			DefinedParameterizedType definedParameterizedType = new DefinedParameterizedType();
			definedParameterizedType.setRawType((Class<?>) castType.getRawType());
			definedParameterizedType.setOwnerType(castType.getOwnerType());
			Type[] actualTypes = castType.getActualTypeArguments();
			Type[] actualDefinedTypes = new Type[actualTypes.length];
			for(int i = 0 ; i < actualTypes.length ; i++){
				if(actualTypes[i] instanceof Class){
					actualDefinedTypes[i] = actualTypes[i];
				}else if(actualTypes[i] instanceof TypeVariable){
					// A variable absent from the map falls back to its bounds, so Set<T> with T
					// unmapped becomes Set<Object>.
					actualDefinedTypes[i] = typeMap.get(actualTypes[i]);
					if(actualDefinedTypes[i] == null){
						Type[] bounds = ((TypeVariable<?>)actualTypes[i]).getBounds();
						Type[] organizedBounds = new Type[bounds.length];
						// Within its own bounds the variable reads as Object, so T extends Comparable<T> ends.
						Map<TypeVariable<?>,Type> boundMap = new HashMap<TypeVariable<?>,Type>(typeMap);
						boundMap.put((TypeVariable<?>)actualTypes[i], Object.class);
						for(int j = 0 ; j < bounds.length ; j ++){
							organizedBounds[j] = buildDefinedType(bounds[j],boundMap);
						}
						actualDefinedTypes[i] = chooseFromBounds(organizedBounds);
						// The chosen bound is resolved again so that its own type arguments are
						// replaced through the map.
						actualDefinedTypes[i] = buildDefinedType(actualDefinedTypes[i],typeMap);
					}
				}else if(actualTypes[i] instanceof WildcardType){
					actualDefinedTypes[i] = chooseFromBounds(((WildcardType)actualTypes[i]).getUpperBounds());
					actualDefinedTypes[i] = buildDefinedType(actualDefinedTypes[i],typeMap);
				}else if(actualTypes[i] instanceof ParameterizedType){
					actualDefinedTypes[i] = buildDefinedType(actualTypes[i],typeMap);
				}
			}
			definedParameterizedType.setActualTypes(actualDefinedTypes);
			return definedParameterizedType;
		}else if(type instanceof Class){
			return type;
		}else if(type instanceof TypeVariable){
			// A bare variable, unlike a type argument, gets no bound fallback and yields null when
			// unmapped.
			return typeMap.get(type);
		}else if(type instanceof WildcardType){
			return chooseFromBounds(((WildcardType)type).getUpperBounds());
		}
		return null;
	}
	
	/**
	 * Picks the first bound whose raw class is not an interface, or is List, Map or Set; other
	 * interfaces are skipped. For bounds {Comparable, Number} this gives Number. Empty input or
	 * only other interfaces gives Object.
	 */
	public static Type chooseFromBounds(Type[] types){
		for(int i = 0;i<types.length ; i++){
			Class<?> typeRawClass = null;
			if(types[i] instanceof ParameterizedType){
				typeRawClass = (Class<?>)((ParameterizedType)types[i]).getRawType();
			}else if(types[i] instanceof Class){
				typeRawClass = (Class<?>)types[i];
			}
			if(typeRawClass != null){
				if(!typeRawClass.isInterface()){
					//Return the first real class type
					return types[i];
				}else{
					if(typeRawClass == java.util.List.class || typeRawClass == java.util.Map.class
							|| typeRawClass == java.util.Set.class){
						return types[i];
					}
				}
			}
		}
		return Object.class;
	}
	/**
	 * Build type arguments mapping: each type variable of the type and of its
	 * generic interfaces and superclasses is mapped to its actual argument.
	 * @param type
	 * @param map
	 */
	public static void buildTypeVariableMap(Type type,Map<TypeVariable<?>,Type> map){
		Class<?> rawType = null;
		if(type instanceof ParameterizedType){
			Type[] actualArguments = ((ParameterizedType)type).getActualTypeArguments();
			Type[] organizedArguments = new Type[actualArguments.length];
			for(int i =  0 ; i < actualArguments.length ; i++){
				//build the organized Type by type parameters,for example Map<T1,Map<T1,T2>> by {{T1,String},{T2,Object}} 
				//the organized type will be Map<String,Map<String,Object>> 
				organizedArguments[i] = buildDefinedType(actualArguments[i],map);
			}
			rawType = (Class<?>)((ParameterizedType)type).getRawType();
			TypeVariable<?>[] variables = rawType.getTypeParameters();
			for(int i = 0 ; i < actualArguments.length ; i++){
				// Positions match because a parameterized type has one argument per type parameter
				// of its raw class.
				map.put(variables[i], organizedArguments[i]);
			}
		}else if(type instanceof Class){
			rawType = (Class<?>)type;
		}
		Type[] interfaces = rawType.getGenericInterfaces();
		Type superClass = rawType.getGenericSuperclass();
		
		for(int i = 0 ; i < interfaces.length ; i++){
			buildTypeVariableMap(interfaces[i],map);
		}
		// Recursion ends at Object, or where there is no superclass, as for interfaces.
		if(superClass != null && superClass != Object.class){
			buildTypeVariableMap(superClass,map);
		}
	}
}
