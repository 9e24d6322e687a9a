/*
 * Maintains a fading ribbon behind a moving point as a ring of quad segments written straight into
 * a dynamic mesh's vertex array. Callers feed the current position and color through updateTrail.
 * It lays down new fixed joints each time the point has travelled more than length / maxElements
 * from the last one, and otherwise just stretches the head segment. Every vertex stores its birth
 * time on the trail's own clock, which update advances and passes to the material, so ageing needs
 * no data removal and slots are reused in ring order. clearTrail wipes the vertices and the clock,
 * and the next updateTrail starts a fresh ribbon.
 */
package ru.raltavel.anogl;

import java.util.Arrays;
import java.util.EnumMap;

import ru.raltavel.anvma.Vector3;

public class RibbonTrail extends Geometry
{
	/**
	 * Side value for each of a slot's six vertices: the first three sit on the segment's tail
	 * point going from one edge across the centre to the other, the last three on its head point
	 * in reverse, so vertex 0 pairs with 5 and vertex 2 with 3 on the same edge.
	 */
	private static final float SIDES[]          = {-1.0f, 0.0f, 1.0f,
		                                           1.0f, 0.0f, -1.0f};
	private static final int   ELEMENT_VERTICES = SIDES.length;
	private static final int   SIDE_SIZE       = ELEMENT_VERTICES / 2;
	/**
	 * Float offsets inside one 16-float vertex: position xyz from 0 with side at 3, tangent xyz
	 * from 4 with birth time at 7, color from 8, cap texture coordinate at 12.
	 */
	private static final int   POSITION         = 0;
	private static final int   SIDE             = 3;
	private static final int   TANGENT          = 4;
	private static final int   START_TIME       = 7;
	private static final int   COLOR            = 8;
	private static final int   TEX_V            = 12;

	/**
	 * One joint of the ribbon: the ring slot it writes into, its point, its birth time on the
	 * trail clock and its color.
	 */
	private class Element implements Cloneable
	{
		public int     index;
		public Vector3 position;
		public float   startTime;
		public Color   color;
	}

	/**
	 * element is the live head that follows the caller's position, prevElement the last fixed
	 * joint, and prevPrevElement the one before it; prevPrevElement is null until a second fixed
	 * joint exists, and that choice selects updateElement over updateElements.
	 */
	private Element         element;
	private Element         prevElement;
	private Element         prevPrevElement;

	/**
	 * Trail-local clock in seconds, advanced only by update and reset by clearTrail; all stored
	 * birth times are measured against it.
	 */
	private float           time;
	private RibbonTrailParams params;
	private float           elemLength;

	public RibbonTrail(AssetManager assetManager, RibbonTrailParams params)
	{
		this.params = params;

		// Spacing between fixed joints: the defaults give 100 / 20 = 5 units.
		elemLength = params.length / params.maxElements;

		// createMesh rejects maxElements below 3 and the material rejects a missing cap texture,
		// so a bad setup fails here; the trail stays disabled until updateTrail has written a
		// segment.
		mesh = createMesh();

		material = new RibbonTrailMaterial(assetManager, params);

		setEnabled(false);
	}

	public void updateTrail(Vector3 position, Color color)
	{
		final float t = time;

		// A missing head, or one older than lifeTime, starts a new ribbon; this branch only seeds
		// the joints and neither uploads the mesh nor enables drawing, so a fresh trail appears
		// from the following call.
		if (element == null || t - element.startTime > params.lifeTime)
		// Снова используем первый элемент
		{
			// Первый элемент
			element = new Element();
			element.index     = 0;
			element.position  = position;
			element.startTime = t;
			element.color     = color;

			// Часто приходится прерывать ленту и сразу устанавливать позицию (если камера
			// изменилась). Поэтому здесь предыдущему элементу сразу устанавалем положение
			// текущего и готовим второму элементу значение параметра "время рождения"
			// таким образом, чтобы этот элемент не отображался (пока он не получит
			// новые данные).
			prevElement = new Element();
			// Both seed joints share slot 0, which the first real segment then overwrites.
			prevElement.index     = 0;
			prevElement.position  = position;
			prevElement.startTime = t - params.lifeTime;
			prevElement.color     = color;

			// Начинаем с чистого листа
			prevPrevElement = null;
		}
		else
		// Продолжаем использовать текущие элементы
		{
			// Distance is measured from the last fixed joint, not from the previous call's
			// position, so slow motion accumulates until a whole spacing is covered.
			Vector3 dirVec = position.subtract(prevElement.position);
			float   distance = dirVec.length();

			// Нужно ли генерировать новые элменеты?
			if (distance > elemLength)
			// Да
			{
				// Первый прямоугольник будет начинаться в точке где пытался появиться предыдущий
				// прямоугольник. Прямоугольники могуть "обрезаться" к позициям других
				// существующих прямоугольников!
				Vector3 elemPosition  = prevElement.position;
				// Right after a restart, prevElement.startTime + lifeTime equals the restart time;
				// otherwise the last joint's birth time is the start. The clamp keeps new joints
				// no older than lifeTime.
				float   elemStartTime = Math.max(t - params.lifeTime,
				                                 prevElement.startTime +
				                                 (prevPrevElement == null ? params.lifeTime : 0.0f));

				// Нужно добавить новых элементов. Генерируем необходимое количество.
				Vector3 directionVec = dirVec.normalise().multiply(elemLength);
				// Birth times are spread evenly along the path: with elemLength 5, distance 12, t
				// 2 and start 1, deltaTime is 5/12 ≈ 0.417, so joints at 5 and 10 units get 1.417
				// and 1.833, and the head at 12 gets 2.
				float   deltaTime    = (t - elemStartTime) * elemLength / distance;

				// Because distance exceeds elemLength this count is at least 1, so prevPrevElement
				// is non-null after the loop, as the updateElements call below needs. The leftover
				// shorter than a spacing becomes the head segment.
				int length = (int) (distance / elemLength);
				for (int i = 0; i < length; ++i)
				{
					elemPosition  = elemPosition.add(directionVec);
					elemStartTime += deltaTime;

					// The head slot is frozen at the generated point; the roles then shift, and a
					// new head takes the next ring slot, overwriting the old segment there.
					element.position  = elemPosition;
					element.startTime = elemStartTime;
					element.color     = color;

					if (prevPrevElement == null)
					// prevElement это первый Элемент
					{
						updateElement(prevElement, element);
					}
					else
					// prevPrevElement это первый Элемент
					{
						updateElements(prevPrevElement, prevElement, element);
					}

					prevPrevElement = prevElement;
					prevElement     = element;
					element         = new Element();
					element.index   = getNextIndex(prevElement.index);
				}

				element.position  = position;
				element.startTime = t;
				element.color     = color;
				updateElements(prevPrevElement, prevElement, element);

				// The slot after the head is the oldest in the ring, or the cap's slot when
				// capHead is on, hence the extra step.
				int index = getNextIndex(element.index);
				// Если имеем головную точку
				if (params.capHead)
				// Пропускаем ее и проверяем позицию следующей
				{
					index = getNextIndex(index);
				}

				// Only that slot's tail vertices are read and rewritten. Setting them to t -
				// lifeTime gives the segment reaching back from the oldest slot a tail that is
				// already at full age.
				float startTime = getElementBeginTime(index);
				if (t - startTime < params.lifeTime)
				// Стираем старые точки
				{
					updateElementBeginTime(index, t - params.lifeTime);
				}
			}
			else
			// Нет, используем существующие двигая их позицию.
			{
				// Below one spacing the head just moves, stretching the segment from the last
				// fixed joint; right after a restart this goes through updateElement because no
				// prevPrevElement exists yet.
				element.position  = position;
				element.color     = color;
				element.startTime = t;

				// prevElement это первый Элемент
				if (prevPrevElement == null)
				{
					updateElement(prevElement, element);
				}
				// prevPrevElement это первый Элемент
				else
				{
					updateElements(prevPrevElement, prevElement, element);
				}
			}

			// All edits above go into the mesh's own vertex array, so a single upload per call
			// covers them.
			mesh.updateVerticesData();

			setEnabled(true);
		}
	}

	public void clearTrail()
	{
		element = null;
		// Zeroing every vertex drops all segments and birth times; with element null, the next
		// updateTrail restarts at slot 0.
		Arrays.fill(mesh.getVerticesData(), 0.0f);
		mesh.updateVerticesData();
		time = 0.0f;
		setEnabled(false);
	}

	public float getAlpha()
	{
		return getMaterial().getAlpha();
	}

	public void setAlpha(float alpha)
	{
		getMaterial().setAlpha(alpha);
	}

	@Override
	public RibbonTrailMaterial getMaterial()
	{
		return (RibbonTrailMaterial) super.getMaterial();
	}

	@Override
	public void update(float dt)
	{
		time += dt;

		// Лента отключается, когда время жизни последнего элемента истекло
		if (element != null && time - element.startTime > params.lifeTime)
		{
			// Dropping the head also makes the next updateTrail restart rather than join to a
			// stale point.
			element = null;
			setEnabled(false);
		}

		// The material sends this clock to the shader, the same clock the stored birth times use.
		getMaterial().setTime(time);
	}

	/**
	 * Ring step: with 20 elements, 19 wraps to 0.
	 */
	private int getNextIndex(int index)
	{
		int nextIndex = index + 1;
		if (nextIndex == params.maxElements)
		{
			nextIndex = 0;
		}
		return nextIndex;
	}

	private Mesh createMesh()
	{
		if (params.maxElements < 3)
		{
			throw new IllegalArgumentException("Parameter maxElements must be greater or equal 3");
		}

		// With 16 floats per vertex and 6 vertices per slot, 20 elements need 1920 floats; 4
		// triangles per slot give 240 indices.
		int verticesStride = 16;

		float[] verticesData = new float[params.maxElements * verticesStride * ELEMENT_VERTICES];
		short[] indicesData  = new short[params.maxElements * 4 * 3];

		// Groups the layout into four attributes starting at offsets 0, 4, 8 and 12, which the
		// material binds under the same PARAMS keys.
		EnumMap<Attribute, Integer> attribPosMap = new EnumMap<Attribute, Integer>(Attribute.class);
		attribPosMap.put(Attribute.PARAMS0, POSITION);
		attribPosMap.put(Attribute.PARAMS1, TANGENT);
		attribPosMap.put(Attribute.PARAMS2, COLOR);
		attribPosMap.put(Attribute.PARAMS3, TEX_V);

		int indexPos = 0;
		for (int i = 0; i < params.maxElements; ++i)
		{
			int startIndex = i * ELEMENT_VERTICES;

			// Vertices 1 and 4 form the centre line: (0,1,4) and (0,4,5) fill the half on side -1,
			// and (1,2,4) and (2,3,4) the half on side +1.
			indicesData[indexPos++] = (short) (startIndex + 0);
			indicesData[indexPos++] = (short) (startIndex + 1);
			indicesData[indexPos++] = (short) (startIndex + 4);

			indicesData[indexPos++] = (short) (startIndex + 0);
			indicesData[indexPos++] = (short) (startIndex + 4);
			indicesData[indexPos++] = (short) (startIndex + 5);

			indicesData[indexPos++] = (short) (startIndex + 1);
			indicesData[indexPos++] = (short) (startIndex + 2);
			indicesData[indexPos++] = (short) (startIndex + 4);

			indicesData[indexPos++] = (short) (startIndex + 2);
			indicesData[indexPos++] = (short) (startIndex + 3);
			indicesData[indexPos++] = (short) (startIndex + 4);
		}

		return new Mesh(verticesData, indicesData, verticesStride, attribPosMap, BufferUsage.DYNAMIC);
	}

	/**
	 * Writes the head's slot with one tangent along the segment, for use while no earlier joint
	 * exists to average with; tail vertices take prevElement's point, time and color, head
	 * vertices the element's.
	 */
	private void updateElement(Element prevElement, Element element)
	{
		Vector3 tangent = element.position.subtract(prevElement.position).normalise();

		float[] verticesData = mesh.getVerticesData();
		for (int j = 0; j < ELEMENT_VERTICES; ++j)
		{
			int vi = (ELEMENT_VERTICES * element.index + j) * mesh.getVerticesStride();

			verticesData[vi + SIDE] = SIDES[j];

			tangent.fillArray(verticesData, vi + TANGENT);

			if (j < SIDE_SIZE)
			{
				prevElement.position.fillArray(verticesData, vi + POSITION);
				verticesData[vi + START_TIME] = prevElement.startTime;
				prevElement.color.fillArray(verticesData, vi + COLOR);
			}
			else
			{
				element.position.fillArray(verticesData, vi + POSITION);
				verticesData[vi + START_TIME] = element.startTime;
				element.color.fillArray(verticesData, vi + COLOR);
			}

			verticesData[vi + TEX_V] = 0.0f;
		}

		if (params.capHead)
		{
			updateHeadElement(element, tangent);
		}
	}

	/**
	 * Like updateElement, except that the tail of the head's slot and the head end of
	 * prevElement's slot both get the direction from prevPrevElement to the head. The two segments
	 * thus share one tangent at their common joint; only the head end keeps the segment's own
	 * direction.
	 */
	private void updateElements(Element prevPrevElement, Element prevElement, Element element)
	{
		Vector3 tangent        = element.position.subtract(prevElement.position).normalise();
		Vector3 averageTangent = element.position.subtract(prevPrevElement.position).normalise();

		float[] verticesData = mesh.getVerticesData();
		for (int j = 0; j < ELEMENT_VERTICES; ++j)
		{
			int vi = (ELEMENT_VERTICES * element.index + j) * mesh.getVerticesStride();

			verticesData[vi + SIDE] = SIDES[j];

			if (j < SIDE_SIZE)
			{
				prevElement.position.fillArray(verticesData, vi + POSITION);
				verticesData[vi + START_TIME] = prevElement.startTime;
				prevElement.color.fillArray(verticesData, vi + COLOR);
				averageTangent.fillArray(verticesData, vi + TANGENT);
			}
			else
			{
				element.position.fillArray(verticesData, vi + POSITION);
				verticesData[vi + START_TIME] = element.startTime;
				element.color.fillArray(verticesData, vi + COLOR);
				tangent.fillArray(verticesData, vi + TANGENT);

				// The j >= 3 vertices of prevElement's slot are its head end at the shared joint;
				// the side and color written there earlier are left unchanged.
				int vi2 = (ELEMENT_VERTICES * prevElement.index + j) * mesh.getVerticesStride();
				prevElement.position.fillArray(verticesData, vi2 + POSITION);
				verticesData[vi2 + START_TIME] = prevElement.startTime;
				averageTangent.fillArray(verticesData, vi2 + TANGENT);
				verticesData[vi2 + TEX_V] = 0.0f;
			}

			verticesData[vi + TEX_V] = 0.0f;
		}

		if (params.capHead)
		{
			updateHeadElement(element, tangent);
		}
	}

	/**
	 * Fills the slot after the head with a cap from the head point forward half the width along
	 * the tangent (0.5 units for width 1). Texture coordinate is 0 at the base and 1 at the tip,
	 * and every vertex gets the head's birth time; updateTrail steps over this slot when expiring
	 * old points.
	 */
	private void updateHeadElement(Element element, Vector3 tangent)
	{
		int headIndex = getNextIndex(element.index);

		// Голова с половиной ширины
		Vector3 headPosition = element.position.add(tangent.multiply(0.5f * params.width));

		float[] verticesData = mesh.getVerticesData();
		for (int j = 0; j < ELEMENT_VERTICES; ++j)
		{
			int vi = (ELEMENT_VERTICES * headIndex + j) * mesh.getVerticesStride();

			verticesData[vi + SIDE] = SIDES[j];

			tangent.fillArray(verticesData, vi + TANGENT);
			verticesData[vi + START_TIME] = element.startTime;
			element.color.fillArray(verticesData, vi + COLOR);

			if (j < SIDE_SIZE)
			{
				element.position.fillArray(verticesData, vi + POSITION);
				verticesData[vi + TEX_V] = 0.0f;
			}
			else
			{
				headPosition.fillArray(verticesData, vi + POSITION);
				verticesData[vi + TEX_V] = 1.0f;
			}
		}
	}

	private float getElementBeginTime(int index)
	{
		float[] verticesData = mesh.getVerticesData();
		// Vertex 0 is one of the slot's tail vertices, so this is the birth time of the segment's
		// tail.
		int     vi = ELEMENT_VERTICES * index * mesh.getVerticesStride();
		return verticesData[vi + START_TIME];
	}

	private void updateElementBeginTime(int index, float startTime)
	{
		float[] verticesData = mesh.getVerticesData();
		// Only the three tail vertices are rewritten; the head end keeps its time.
		for (int j = 0; j < SIDE_SIZE; ++j)
		{
			int vi = (ELEMENT_VERTICES * index + j) * mesh.getVerticesStride();
			verticesData[vi + START_TIME] = startTime;
		}
	}
}
