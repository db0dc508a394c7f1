package kr.co.CysaZo.hybridBridge.manager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * SQLite를 Managing하기 위한 클래스
 *
 */
public class SqlSession {

	@Nullable
	public static SqlSession instance; 
    @Nullable
    public QueryXmlManager xmlManager = null;
    public SQLiteDatabase database;
    @Nullable
    public SqlMapClient client;
    
    public boolean inTransaction;
    
    /**
     * Query XML, 데이터베이스 명을 입력 받아서 SqlSession 객체 생성.
     * @param context 컨텍스트
     * @param queryXml 쿼리 XML FileName
     * @param dbName Database Name
     */
    public SqlSession(Context context, final String queryXml, String dbName) throws Exception {
    	
    	try {
	        this.xmlManager = new QueryXmlManager(context, queryXml);
	
	        final int dbVersion = Integer.valueOf(xmlManager.getDbInfo().get("db_version"));
	        this.client = new SqlMapClient(context, dbName, dbVersion, new SqlMapClient.OnDatabaseUpgradeListener() {
	            @Override
	            public void onCreate(SQLiteDatabase db) {
	                Hashtable<String, String> createQueries = xmlManager.getCreateQueries();
	                
	                for(String queryId : createQueries.keySet()) {
	                	try {
	                		String query = createQueries.get(queryId);
	                		executeForTransaction(db, query, null);
						}
	                	
	                	catch (Exception e) {
	                		e.printStackTrace();
	                		throw new RuntimeException(e);
						}
	                }
	            }
	
	            @Override
	            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	                Hashtable<String, String> createQueries = xmlManager.getCreateQueries(oldVersion, newVersion);
	                Hashtable<String, String> alterQueries = xmlManager.getAlterQueries(oldVersion, newVersion);

	                for(String queryId : createQueries.keySet()) {
	                	try {
	                		String query = createQueries.get(queryId);
	                		executeForTransaction(db, query, null);
						}
	                	
	                	catch (Exception e) {
	                		e.printStackTrace();
						}
	                }
	                
	                for(String queryId : alterQueries.keySet()) {
	                	try {
	                		String query = alterQueries.get(queryId);
	                		executeForTransaction(db, query, null);
						}
	                	
	                	catch (Exception e) {
	                		e.printStackTrace();
	                		throw new RuntimeException(e);
						}
	                }
	                
	            }
	        });
	
	        database = client.getWritableDatabase();
    	}
    	
    	catch (Exception e) {
    		close();
    		throw e;
		}
    }

	/**
	 * 데이터베이스 명과 쿼리 정보 파일명을 입력 받아서 데이터베이스에 접근할 수 있는 객체 생성
	 * @param context 컨텍스트
	 * @param queryXmlFileName 쿼리 XML FileName
	 * @param dbName Database Name
	 * @throws Exception
	 */
    public synchronized static @Nullable SqlSession openSession(final @NonNull Context context, final String queryXmlFileName, String dbName) throws Exception {
        if(SqlSession.instance != null) {
            synchronized (SqlSession.instance) {
                if(SqlSession.instance != null) SqlSession.instance.wait(500);
            }
        }
        if(SqlSession.instance != null) {
        	throw new Exception("잠시 백그라운드 처리 중입니다.");
        }
        
        SqlSession.instance = new SqlSession(context.getApplicationContext(), queryXmlFileName, dbName);
        return SqlSession.instance;
    }

	public final HashMap<String, String> selectOneInternal(@NonNull String query, HashMap<String, String> sqltable) throws Exception {
		final ArrayList<HashMap<String, String>> result = selectListInternal(query, sqltable);
		
		if(result.size() == 0) {
			return new HashMap<>();
		}
		
		if(result.size() != 1) {
			throw new Exception("row result가 1개 이상입니다.");
		}
		
		return result.get(0); 
	}

	/**
	 * 조회 쿼리 입력 명령
     * @param query 명령어 입력
	 * @param sqltable 쿼리 변수 정보
	 * @return 처리 결과
	 * @throws Exception
	 */
	public final @NonNull ArrayList<HashMap<String, String>> selectListInternal(@NonNull String query, @Nullable HashMap<String, String> sqltable)
            throws Exception {
        if(query.length() == 0) {
            throw new Exception("sql을 확인하세요.");
        }

        if(sqltable != null) {
            final Set<String> keys = sqltable.keySet();
            for(String key : keys) {
				Object temp = sqltable.get(key);
                query = query.replaceAll("#" + key.toUpperCase() + "#", temp == null ? "''" : "'" + escapeValue(temp.toString()) + "'");
                query = query.replaceAll("\\?" + key.toUpperCase() + "\\?", temp == null ? "" : escapeValue(temp.toString()));
            }
        }

        if(query.indexOf('#') != -1) {
            Log.e("ERROR QUERY", query);
            throw new Exception("변수 바인딩이 완료되지 않았습니다.");
        }

        Log.i("SELECT QUERY", query);

        return execute(query);
    }

	/**
	 * 데이터베이스 작업 종료
	 */
	synchronized public void close() {
	    endTransactionIfNeeded();

	    if(client != null) {
            client.close();
            
	        client = null;
        }

	    if(SqlSession.instance != null) {
	        SqlSession e = SqlSession.instance;
	        SqlSession.instance = null;
	        e.notifyAll();
        }
        
		xmlManager = null;
	}

	public void commit() {
	    if(inTransaction) {
            database.setTransactionSuccessful();
        }
    }


	/**
	 * 값을 SQL 문자열 리터럴과 정규식 치환 문자열에 안전하게 쓰이도록 변환
	 */
	public final @NonNull String escapeValue(@NonNull String source) {
		String value = source;
		value = value.replace("\\", "\\\\");
		value = value.replace("$", "\\$");
		value = value.replace("'", "''");
		return value;
	}

    /**
	 * ID 기반 데이터 삭제
	 * @param queryId 아이디
	 * @param sqltable 쿼리 파라미터
	 * @return 성공 Count
	 * @throws Exception
	 */
	public int delete(String queryId, HashMap<String, String> sqltable) throws Exception {
		final String query = xmlManager.getDelete(queryId);
		beginTransactionIfNeeded();
		return executeForTransaction(query, sqltable);
	}

	public final void beginTransactionIfNeeded() {
	    if(!inTransaction) {
	        inTransaction = true;

	        database.beginTransaction();
	    }
    }

	/**
	 * select 쿼리 실행
	 * @param query 쿼리
	 * @return 실행 결과
	 */
	public @NonNull ArrayList<HashMap<String, String>> execute(String query) {
		final ArrayList<HashMap<String, String>> result = new ArrayList<>();
		final Cursor cursor = database.rawQuery(query, null);
		try {
			final int totalColumn = cursor.getColumnCount();
			while(cursor.moveToNext()) {
				final HashMap<String, String> record = new HashMap<>();
				for(int i = 0 ; i < totalColumn ; i++) {
					final String columnName = cursor.getColumnName(i);

					final int columnType = cursor.getType(i);
					String columnValue;
					if(columnType == Cursor.FIELD_TYPE_INTEGER) {
						columnValue = "" + cursor.getLong(i);
					} else {
						columnValue = cursor.getString(i);
					}
					if(columnName != null && columnValue == null) {
						columnValue = "";
					}
					record.put(columnName, columnValue);
				}
				result.add(record);
			}
		} finally {
			cursor.close();
		}

		return result;
	}

    /**
     *
     * @param query the DML query String
     * @param sqltable parameters for bind variables
     * @throws Exception if the query String is not in available bind variable or is not DML.
     */
	public int executeForTransaction(String query, @Nullable HashMap<String, String> sqltable) throws Exception {
	    return executeForTransaction(database, query, sqltable);
    }

	public final void endTransactionIfNeeded() {
	    if(inTransaction) {
	        database.endTransaction();

	        inTransaction = false;
        }
    }

    public int executeForTransaction(SQLiteDatabase database, String query, @Nullable HashMap<String, String> sqltable)
            throws Exception {

        if(sqltable != null) {
            final Set<String> keys = sqltable.keySet();
            for(String key : keys) {
                Object temp = sqltable.get(key);
                if("$".equals(temp)) {
                    Log.i("TEST", temp.toString());
                }
                query = query.replaceAll("#" + key.toUpperCase() + "#", temp == null ? "''" : "'" + escapeValue(temp.toString()) + "'");
                query = query.replaceAll("\\?" + key.toUpperCase() + "\\?", temp == null ? "" : escapeValue(temp.toString()));
            }
        }

        Log.i("QUERY", query);

        if(query.indexOf('#') != -1 && query.indexOf("\\'#\\'") != -1) {
            Log.e("ERROR QUERY", query);
            throw new Exception("변수 바인딩이 완료되지 않았습니다.");
        }

        database.execSQL(query);

        return 1;
    }

    public @Nullable QueryXmlManager getQueryXmlManager() {
        return xmlManager;
    }

    /**
     * ID, 파라미터 기반 추가 처리
     * @param queryId 쿼리 ID
     * @param sqltable 테이블 값
     * @return Insert 성공 Count
     * @throws Exception
     */
	public int insert(String queryId, HashMap<String, String> sqltable) throws Exception {
		final String query = xmlManager.getInsert(queryId);
        beginTransactionIfNeeded();

		return executeForTransaction(query, sqltable);
	}

	/**
	 * 리스트 조회
	 * @param queryId 쿼리 ID
	 * @param sqltable 쿼리 파라미터
	 * @return SQL 쿼리 결과
	 * @throws Exception
	 */
	public @NonNull ArrayList<HashMap<String, String>> selectList(String queryId, HashMap<String, String> sqltable) throws Exception {
		final String query = xmlManager.getSelect(queryId);
		return selectListInternal(query, sqltable);
	}
    public @NonNull ArrayList<HashMap<String, String>> selectList(
    		String queryId,
    		HashMap<String, String> sqltable,
    		@NonNull String replaceTarget,
    		@NonNull String replacement) throws Exception {
        final String query = xmlManager.getSelect(queryId).replace(replaceTarget, replacement);
        return selectListInternal(query, sqltable);
    }

    /**
     *
     * @param query query script String
     * @param sqltable SQLTable
     * @return select result expressed as ArrayList of HashMap
     * @throws Exception if the query String is not in available bind variable or is not a select query.
     */
	public @NonNull ArrayList<HashMap<String, String>> selectListQuery(@NonNull String query, HashMap<String, String> sqltable)
            throws Exception {
        return selectListInternal(query, sqltable);
    }

    public HashMap<String, String> selectOne(String queryId, HashMap<String, String> sqltable) throws Exception {
		final String query = xmlManager.getSelect(queryId);
		return selectOneInternal(query, sqltable);
	}

    /**
     * ID, 파라미터 기반 업데이트 처리
     * @param queryId 쿼리 ID
     * @param sqltable 쿼리 파라미터
     * @return Update 성공 Count
     * @throws Exception
     */
	public int update(String queryId, HashMap<String, String> sqltable) throws Exception {
		final String query = xmlManager.getUpdate(queryId);
		beginTransactionIfNeeded();
        return executeForTransaction(query, sqltable);
	}

	public String version() throws Exception {
		return xmlManager.getDbInfo().get("db_version");
	}
}
