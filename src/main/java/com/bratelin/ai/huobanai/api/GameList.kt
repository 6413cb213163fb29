/*
 * Declares suspend Retrofit endpoints for game guide content, looking up a game by package name,
 * and reporting game actions. Each call returns its body wrapped in CommonResponse.
 */
package com.bratelin.ai.huobanai.api

import com.bratelin.ai.huobanai.model.CommonResponse
import com.bratelin.ai.huobanai.model.GameByPackageBean
import com.bratelin.ai.huobanai.model.GameReportBean
import com.bratelin.ai.huobanai.model.RecommendBean

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GameList {

    /**
     * Both query parameters default to null, and Retrofit leaves out null query values, so a
     * caller can send just an id or just a package name.
     */
    @GET("/api/game/game_guide_article_dialogue_list")
    suspend fun gameGuideList(
        @Query("mobile_game_id") mobile_game_id: Int? = null,
        @Query("mobile_package_name") mobile_package_name: String? = null
    ): CommonResponse<RecommendBean>


    /**
     * The package name fills the path segment, and Retrofit URL-encodes it by default.
     */
    @GET("/api/game/get_game_by_package/{package_name}")
    suspend fun getGameByPackage(@Path("package_name")  packageName:String): CommonResponse<GameByPackageBean>


    @POST("/api/game/action/report")
    suspend fun gameReport(@Body request: GameReportBean): CommonResponse<RecommendBean>
}
