import com.brirevio.fastjson.type.DefinedParameterizedTypeBuilder;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resolves the field types of C as seen from A, where A extends B&lt;String,Integer&gt; and B&lt;X,Y&gt; extends C&lt;Y,X&gt;.
 */
public class Example {
	static class C<P, Q> {
		List<P> list;
		Map<Q, P> map;
		Set<? extends Number> numbers;
	}
	static class B<X, Y> extends C<Y, X> {}
	static class A extends B<String, Integer> {}

	public static void main(String[] args){
		Map<TypeVariable<?>,Type> map = new HashMap<>();
		DefinedParameterizedTypeBuilder.buildTypeVariableMap(A.class, map);
		// Iterates C's own fields so P and Q resolve through B. A gives X=String and Y=Integer, so
		// P maps to Integer and Q to String, and Map<Q, P> prints as Map<String, Integer>.
		for(Field field : C.class.getDeclaredFields()){
			Type type = field.getGenericType();
			System.out.println(type.getTypeName() + " -> " + DefinedParameterizedTypeBuilder.buildDefinedType(type, map));
		}
	}
}
