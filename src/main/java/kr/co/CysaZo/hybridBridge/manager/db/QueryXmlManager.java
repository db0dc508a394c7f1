package kr.co.CysaZo.hybridBridge.manager.db;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SQL Query를 읽어서 제공하는 객체
 */
public class QueryXmlManager {

	/**
	 * These lists stay null until the first loadXml call; mergeNodes treats null as "nothing
	 * loaded yet" and starts from the new file's list.
	 */
	@NonNull
	public NodeList versionNodes = null;
	@NonNull public NodeList createNodes = null;
	@NonNull public NodeList alterNodes = null;

	/**
	 * Keyed by the node's id attribute. When two loaded files share an id, the file processed
	 * later replaces the earlier entry.
	 */
	@NonNull public Hashtable<String, String> selectQueries = new Hashtable<>();
	@NonNull public Hashtable<String, String> updateQueries = new Hashtable<>();
	@NonNull public Hashtable<String, String> deleteQueries = new Hashtable<>();
	@NonNull public Hashtable<String, String> insertQueries = new Hashtable<>();

	public Context context;

	public QueryXmlManager(Context context, String xml) throws Exception {
		this.context = context;
		loadXml(xml);
	}

	/**
	 * Each include needs a value attribute, or this throws NullPointerException. Only values
	 * containing "xml" anywhere are loaded, and each is opened as an asset path.
	 */
	public final void loadIncludes(@NonNull final NodeList includes) throws Exception {
		for(int i = 0 ; i < includes.getLength() ; i++) {
			final String value = includes.item(i).getAttributes().getNamedItem("value").getNodeValue();
			
			if(value.indexOf("xml") != -1) {
				loadXml(value);
			}
		}
	}
	
	/**
	 * Every node must carry an id attribute. A repeated id overwrites the earlier SQL in the
	 * table.
	 */
	public final void putQueries(@NonNull final Hashtable<String, String> table, @NonNull final NodeList nodes) {
		for(int i = 0 ; i < nodes.getLength() ; i++) {
			final Node node = nodes.item(i);
			final String id = node.getAttributes().getNamedItem("id").getNodeValue();
			String sql = node.getTextContent();
			
			table.put(id, sql);
		}
	}
	
	/**
	 * XML File을 Load함.
	 * @param xml
	 * @throws Exception
	 */
	public final void loadXml(final String xml) throws Exception {

		final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(context.getAssets().open(xml));
		
		// Included files are processed before this file's own nodes. Their version, create and
		// alter nodes therefore come first in the merged lists, and this file's queries override
		// same-id queries from the includes.
		loadIncludes(document.getElementsByTagName("include"));

		versionNodes = mergeNodes(versionNodes, document.getElementsByTagName("version"));
		createNodes = mergeNodes(createNodes, document.getElementsByTagName("create"));
		alterNodes = mergeNodes(alterNodes, document.getElementsByTagName("alter"));

		final NodeList querySelect = document.getElementsByTagName("select");
		final NodeList queryUpdate = document.getElementsByTagName("update");
		final NodeList queryDelete = document.getElementsByTagName("delete");
		final NodeList queryInsert = document.getElementsByTagName("insert");
		
		putQueries(selectQueries, querySelect);
		putQueries(updateQueries, queryUpdate);
		putQueries(deleteQueries, queryDelete);
		putQueries(insertQueries, queryInsert);
	}

	/**
	 * Returns a view that chains the two lists rather than a copy, so repeated merges nest.
	 * Example: first has 3 nodes and second has 2, so the length is 5 and item(4) is
	 * second.item(1).
	 */
	private static NodeList mergeNodes(final NodeList first, final NodeList second) {
		if(first == null) {
			return second;
		}
		return new NodeList() {
			@Override
			public Node item(int index) {
				return index < first.getLength() ? first.item(index) : second.item(index - first.getLength());
			}

			@Override
			public int getLength() {
				return first.getLength() + second.getLength();
			}
		};
	}
	
	/**
	 * queryId에 해당되는 alter 문을 반환
	 * @param queryId queryId
	 * @return 해당되는 alter문 반환
	 * @throws Exception 찾을 수 없을시 Exception 발생됨.
	 */
	public String getAlter(String queryId) throws Exception {
		return getValue(this.alterNodes, queryId);
	}

	/**
	 * alter 문을 반환
	 * @return 존재하는 alter문들 반환
	 */
	public Hashtable<String, String> getAlterQueries() {
		// A maxValue of -1 makes getListValue return every alter node without reading dbVersion.
		return getListValue(this.alterNodes, "dbVersion", -1, -1);
	}	
	
	/**
	 * queryId에 해당되는 create 문을 반환
	 * @param queryId queryId
	 * @return 해당되는 create문 반환
	 * @throws Exception 찾을 수 없을시 Exception 발생됨.
	 */
	public String getCreate(String queryId) throws Exception {
		return getValue(this.createNodes, queryId);
	}

	/**
	 * create 문을 반환
	 * @return 존재하는 create문들을 반환
	 */
	public Hashtable<String, String> getCreateQueries() {
		return getCreateQueries(-1);
	}	
	
	/**
	 * 버전 정보 반환
	 * @return db 버전 정보를 반환
	 */
	public Hashtable<String, String> getDbInfo() {
		// Only one key is produced. With several version nodes the last one wins, and with none
		// the table is empty. Each version node must have a db_version attribute.
		Hashtable<String, String> returnValue = new Hashtable<String, String>();
		for(int i = 0 ; i < versionNodes.getLength() ; i++) {
			final Node node = versionNodes.item(i);
			final NamedNodeMap map = node.getAttributes();
			Node attr = map.getNamedItem("db_version");
			returnValue.put("db_version", attr.getNodeValue());
		}
		return returnValue;
	}
	
	/**
	 * queryId에 해당되는 Delete 문을 반환
	 * @param queryId queryId
	 * @return 찾은 delete문 반환
	 * @throws Exception 찾을 수 없을시 Exception 발생됨.
	 */
	public String getDelete(String queryId) throws Exception {
		if(!deleteQueries.containsKey(queryId)) {
			throw new Exception("찾을 수 없는 delete id 입니다.");
		}
		return deleteQueries.get(queryId);
	}

	/**
	 * queryId에 해당되는 Insert 문을 반환
	 * @param queryId queryId
	 * @return 찾은 insert문 반환
	 * @throws Exception 찾을 수 없을시 Exception 발생됨.
	 */
	public String getInsert(String queryId) throws Exception {
		if(!insertQueries.containsKey(queryId)) {
			throw new Exception("찾을 수 없는 insert id 입니다.");
		}
		return insertQueries.get(queryId);
	}

	/**
	 * 특정 리스트 조회
	 * @param nodes 검색할 리스트
	 * @param minValueAttr 최소값 속성
	 * @param minValue 형테스트 최소값
	 * @param maxValue 형테스트 최대값
	 * @return 찾은 쿼리 반환
	 */
	public Hashtable<String, String> getListValue(NodeList nodes, String minValueAttr, int minValue, int maxValue) {
		// With maxValue -1 every node is kept and minValueAttr is never read. Otherwise a node is
		// kept when minValue < attr <= maxValue; for example, 2..4 keeps dbVersion 3 and 4 but not
		// 2. A missing or non-numeric attribute throws here. The returned Hashtable has no defined
		// order.
		Hashtable<String, String> defaultValue = new Hashtable<>();

		for(int i = 0 ; i < nodes.getLength() ; i++) {
			final Node node = nodes.item(i);
			final Node nodeId = node.getAttributes().getNamedItem("id");
			final Node nodeMinValue = node.getAttributes().getNamedItem(minValueAttr);

			if(maxValue == -1) {
				defaultValue.put(nodeId.getNodeValue(), node.getTextContent());
			}

			else if(Integer.parseInt(nodeMinValue.getNodeValue().trim()) > minValue &&
					Integer.parseInt(nodeMinValue.getNodeValue().trim()) <= maxValue) {
				defaultValue.put(nodeId.getNodeValue(), node.getTextContent());
			}
		}

		return defaultValue;
	}

	/**
	 * queryId에 해당되는 Select 문을 반환
	 * @param queryId queryId
	 * @return 찾은 select문 반환
	 * @throws Exception 찾을 수 없을시 Exception 발생됨.
	 */
	public String getSelect(String queryId) throws Exception {
		if(!selectQueries.containsKey(queryId)) {
			throw new Exception("찾을 수 없는 select id 입니다.");
		}
		return selectQueries.get(queryId);
	}
	
	/**
	 * queryId에 해당되는 Update 문을 반환
	 * @param queryId queryId
	 * @return 찾은 update문 반환
	 */
	public String getUpdate(String queryId) throws Exception {
		if(!updateQueries.containsKey(queryId)) {
			throw new Exception("찾을 수 없는 update id 입니다.");
		}
		return updateQueries.get(queryId);
	}
	
	/**
	 * queryId에 해당되는 Query를 찾음
	 * @param queryNodes 검색할 리스트
	 * @param queryId queryId
	 * @return 찾은 query를 반환함.
	 * @throws Exception 찾을 수 없을시 Exception 발생됨.
	 */
	public String getValue(NodeList queryNodes, String queryId) throws Exception {
		// Unlike the query tables, the first matching node wins here. A match whose text is empty
		// counts as not found.
		String query = "";
		
		for(int i = 0 ; i < queryNodes.getLength() ; i++) {
			
			final Node node = queryNodes.item(i);
			
			final Node nodeId = node.getAttributes().getNamedItem("id");
			
			if(nodeId.getNodeValue().equals(queryId)) {
				query = node.getTextContent();
				break;
			}
		}
		
		if(query.isEmpty()) {
			throw new Exception("찾을 수 없는 id 입니다.");
		}
		return query;
	}

	/**
	 * Alter 쿼리 조회
	 * @param start 해당 Version 부터 쿼리 시작
	 * @param end 해당 Version 까지 쿼리 끝
	 * @return Alter 쿼리
	 */
	public Hashtable<String, String> getAlterQueries(int start, int end) {
		return getListValue(this.alterNodes, "dbVersion", start, end);
	}

	/**
	 * CREATE 쿼리 조회
	 * @param lastVersion 해당 Version 까지 가져옴
	 * @return CREATE 쿼리
	 */
	public Hashtable<String, String> getCreateQueries(int lastVersion) {
		return getListValue(this.createNodes, "dbVersion", -1, lastVersion);
	}

	/**
	 * CREATE 쿼리 조회
	 * @param start 해당 Version 부터 쿼리 시작
	 * @param end 해당 Version 까지 쿼리 끝
	 * @return CREATE 쿼리
	 */
	public Hashtable<String, String> getCreateQueries(int start, int end) {
		return getListValue(this.createNodes, "dbVersion", start, end);
	}
}
