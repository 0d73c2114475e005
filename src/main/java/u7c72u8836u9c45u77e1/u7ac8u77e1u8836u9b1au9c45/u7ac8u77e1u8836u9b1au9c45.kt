package u7c72u8836u9c45u77e1.u7ac8u77e1u8836u9b1au9c45

import androidx.lifecycle.MutableLiveData
import com.ly.camera.cuterabbit.bean.RedWineResponse

/** The red wine result holder; 鼕蠶鱅爩鬚蠶鬚 publishes a value to its observers. */
class u7ac8u77e1u8836u9b1au9c45 : MutableLiveData<RedWineResponse>() {
    fun 鼕蠶鱅爩鬚蠶鬚(value: RedWineResponse) = postValue(value)
}
