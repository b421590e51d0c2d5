/*
 * Builds the app's shared object graph for Hilt, with every binding scoped to the singleton
 * component so each is created once per application. SessionManager sits at the root: Retrofit
 * reads the server URL and token from it through lambdas, and every network API interface is
 * generated from that one Retrofit. The Room database yields the cache store and outbox DAO, which
 * SyncManager and the cached repositories share alongside the order API. Each repository combines
 * its API with the cache, the outbox or the session, as it needs.
 */
package com.restaurant.pos.di

import android.content.Context
import com.restaurant.core.data.AuthRepository
import com.restaurant.core.data.CategoryRepository
import com.restaurant.core.data.MenuRepository
import com.restaurant.core.data.OptionGroupRepository
import com.restaurant.core.data.OrderRepository
import com.restaurant.core.data.SalesRepository
import com.restaurant.core.data.SessionManager
import com.restaurant.core.data.TableRepository
import com.restaurant.core.data.local.CacheStore
import com.restaurant.core.data.local.OutboxDao
import com.restaurant.core.data.local.PosDatabase
import com.restaurant.core.data.sync.ConnectivityObserver
import com.restaurant.core.data.sync.SyncManager
import com.restaurant.core.network.AuthApi
import com.restaurant.core.network.BusinessDayApi
import com.restaurant.core.network.CategoryApi
import com.restaurant.core.network.MenuApi
import com.restaurant.core.network.NetworkFactory
import com.restaurant.core.network.OptionGroupApi
import com.restaurant.core.network.OrderApi
import com.restaurant.core.network.SalesApi
import com.restaurant.core.network.SocketManager
import com.restaurant.core.network.TableApi
import com.restaurant.core.network.WaitingApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideSessionManager(@ApplicationContext context: Context): SessionManager =
        SessionManager(context)

    /**
     * Both providers are lambdas rather than captured strings, so a later change to the session's
     * server URL or token is seen whenever they are invoked. The token falls back to accountToken
     * only when token is null; if both are null, the provider yields null.
     */
    @Provides
    @Singleton
    fun provideRetrofit(session: SessionManager): Retrofit =
        NetworkFactory.createRetrofit(
            serverUrlProvider = { session.serverUrl },
            tokenProvider = { session.token ?: session.accountToken },
        )

    // ---- Offline cache & outbox ----
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): PosDatabase =
        PosDatabase.create(context)

    /**
     * Because this and the database are singletons, every consumer of CacheStore below shares one
     * instance backed by one database.
     */
    @Provides
    @Singleton
    fun provideCacheStore(db: PosDatabase): CacheStore = CacheStore(db.cacheDao())

    /**
     * The DAO is exposed directly, so SyncManager and OrderRepository receive the same outbox
     * instance.
     */
    @Provides
    @Singleton
    fun provideOutboxDao(db: PosDatabase): OutboxDao = db.outboxDao()

    @Provides
    @Singleton
    fun provideConnectivityObserver(@ApplicationContext context: Context): ConnectivityObserver =
        ConnectivityObserver(context)

    /**
     * SyncManager depends on OrderApi, so resolving it also forces Retrofit and SessionManager to
     * be built.
     */
    @Provides
    @Singleton
    fun provideSyncManager(
        outboxDao: OutboxDao,
        cacheStore: CacheStore,
        orderApi: OrderApi,
        connectivityObserver: ConnectivityObserver,
    ): SyncManager = SyncManager(outboxDao, cacheStore, orderApi, connectivityObserver)

    /**
     * Each API below is a Retrofit-generated implementation of its interface, built from the
     * single Retrofit instance and so sharing its URL and token providers.
     */
    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideCategoryApi(retrofit: Retrofit): CategoryApi =
        retrofit.create(CategoryApi::class.java)

    @Provides
    @Singleton
    fun provideMenuApi(retrofit: Retrofit): MenuApi = retrofit.create(MenuApi::class.java)

    @Provides
    @Singleton
    fun provideOptionGroupApi(retrofit: Retrofit): OptionGroupApi =
        retrofit.create(OptionGroupApi::class.java)

    @Provides
    @Singleton
    fun provideTableApi(retrofit: Retrofit): TableApi = retrofit.create(TableApi::class.java)

    @Provides
    @Singleton
    fun provideOrderApi(retrofit: Retrofit): OrderApi = retrofit.create(OrderApi::class.java)

    @Provides
    @Singleton
    fun provideSalesApi(retrofit: Retrofit): SalesApi = retrofit.create(SalesApi::class.java)

    /**
     * Of the repositories, only AuthRepository receives SessionManager, the same instance Retrofit
     * reads its token from.
     */
    @Provides
    @Singleton
    fun provideAuthRepository(api: AuthApi, session: SessionManager): AuthRepository =
        AuthRepository(api, session)

    @Provides
    @Singleton
    fun provideCategoryRepository(api: CategoryApi, cache: CacheStore): CategoryRepository =
        CategoryRepository(api, cache)

    @Provides
    @Singleton
    fun provideMenuRepository(api: MenuApi, cache: CacheStore): MenuRepository =
        MenuRepository(api, cache)

    /**
     * OptionGroupRepository and SalesRepository get no CacheStore, unlike the category, menu,
     * table and order repositories.
     */
    @Provides
    @Singleton
    fun provideOptionGroupRepository(api: OptionGroupApi): OptionGroupRepository =
        OptionGroupRepository(api)

    @Provides
    @Singleton
    fun provideTableRepository(api: TableApi, cache: CacheStore): TableRepository =
        TableRepository(api, cache)

    /**
     * OrderRepository is the one repository that also gets the outbox DAO, the same instance given
     * to SyncManager.
     */
    @Provides
    @Singleton
    fun provideOrderRepository(
        api: OrderApi,
        cache: CacheStore,
        outbox: OutboxDao,
    ): OrderRepository = OrderRepository(api, cache, outbox)

    @Provides
    @Singleton
    fun provideSalesRepository(api: SalesApi): SalesRepository = SalesRepository(api)

    /**
     * No repository wraps WaitingApi or BusinessDayApi here, so they are injected directly, as
     * BusinessDayApi is into GateViewModel.
     */
    @Provides
    @Singleton
    fun provideWaitingApi(retrofit: Retrofit): WaitingApi = retrofit.create(WaitingApi::class.java)

    @Provides
    @Singleton
    fun provideBusinessDayApi(retrofit: Retrofit): BusinessDayApi =
        retrofit.create(BusinessDayApi::class.java)

    /** 앱 프로세스당 하나의 소켓 연결을 재사용한다. */
    @Provides
    @Singleton
    fun provideSocketManager(session: SessionManager): SocketManager =
        SocketManager(serverUrlProvider = { session.serverUrl })
}
