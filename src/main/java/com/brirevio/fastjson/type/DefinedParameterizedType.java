package com.brirevio.fastjson.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;

/**
 * A parameterized type whose type arguments have been resolved by {@link DefinedParameterizedTypeBuilder}.
 */
public class DefinedParameterizedType implements ParameterizedType {
	private Class<?> rawType;
	private Type ownerType;
	private Type[] actualTypes;

	/**
	 * @param rawType the generic class, such as List
	 */
	public void setRawType(Class<?> rawType){
		this.rawType = rawType;
	}

	/**
	 * @param ownerType the type this type is a member of, or null
	 */
	public void setOwnerType(Type ownerType){
		this.ownerType = ownerType;
	}

	/**
	 * @param actualTypes the resolved type arguments
	 */
	public void setActualTypes(Type[] actualTypes){
		this.actualTypes = actualTypes;
	}

	@Override
	public Type[] getActualTypeArguments(){
		// Returns the stored array itself, so changing it changes this type and its hash.
		return actualTypes;
	}

	@Override
	public Type getRawType(){
		return rawType;
	}

	@Override
	public Type getOwnerType(){
		return ownerType;
	}

	/**
	 * Equal to any parameterized type with the same raw type, owner type and type arguments.
	 */
	@Override
	public boolean equals(Object o){
		// Accepts any ParameterizedType, not only this class, so a built type equals the JDK's
		// type read from a declared field, as the tests rely on.
		if(!(o instanceof ParameterizedType)){
			return false;
		}
		ParameterizedType other = (ParameterizedType)o;
		return Objects.equals(rawType, other.getRawType()) && Objects.equals(ownerType, other.getOwnerType())
				&& Arrays.equals(actualTypes, other.getActualTypeArguments());
	}

	@Override
	public int hashCode(){
		// Hashes exactly the three parts that equals compares, so equal instances hash alike.
		return Arrays.hashCode(actualTypes) ^ Objects.hashCode(ownerType) ^ Objects.hashCode(rawType);
	}

	/**
	 * @return the type as written, such as "java.util.Map&lt;java.lang.Integer, java.lang.String&gt;"
	 */
	@Override
	public String toString(){
		// Needs rawType and actualTypes set first, or this throws NullPointerException. The owner
		// type is not printed.
		StringBuilder builder = new StringBuilder(rawType.getName()).append('<');
		for(int i = 0 ; i < actualTypes.length ; i++){
			builder.append(i == 0 ? "" : ", ").append(actualTypes[i].getTypeName());
		}
		return builder.append('>').toString();
	}
}
